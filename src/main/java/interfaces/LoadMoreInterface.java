/*
 * Single-method listener that receives a RequestMoreAppsBean when more apps are loaded.
 */
package interfaces;

import com.melbevan.applinkcatalog.webservice.bean.RequestMoreAppsBean;

public interface LoadMoreInterface {

    void onLoadMoreLoaded(RequestMoreAppsBean apps);

}
