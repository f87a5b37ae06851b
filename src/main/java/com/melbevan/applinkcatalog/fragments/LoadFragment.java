/*
 * Shows a loading screen with a progress indicator and a text set in the medium font. hideItems
 * makes both invisible, keeping their space so the layout does not shift, and works only after
 * onCreateView has found the two views.
 */
package com.melbevan.applinkcatalog.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.utils.FontFactory;

public class LoadFragment extends Fragment{

	private TextView loadText;
	private View loadingView;

	public LoadFragment() {

	}
	  
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        
        loadText=(TextView) view.findViewById(R.id.loadText);
        loadText.setTypeface(FontFactory.getMediumFont(getActivity()));
        loadingView=view.findViewById(R.id.progressBar1);
        
        return view;
    }
    
    public void hideItems(){
    	loadingView.setVisibility(View.INVISIBLE);
    	loadText.setVisibility(View.INVISIBLE);	
    }
    
}
