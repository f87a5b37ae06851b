/*
 * Holds two CategoryElementBean values as a left and right pair; the constructor sets both through
 * the setters and neither is checked for null.
 */
package com.melbevan.applinkcatalog.webservice.bean;

public class CategoryCoupleElementBean {
	private CategoryElementBean left;
	private CategoryElementBean right;

	public CategoryCoupleElementBean(CategoryElementBean left,
			CategoryElementBean right) {
		super();
		this.setLeft(left);
		this.setRight(right);
	}

	public CategoryElementBean getLeft() {
		return left;
	}

	public void setLeft(CategoryElementBean left) {
		this.left = left;
	}

	public CategoryElementBean getRight() {
		return right;
	}

	public void setRight(CategoryElementBean right) {
		this.right = right;
	}

}
