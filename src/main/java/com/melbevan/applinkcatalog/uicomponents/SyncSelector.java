/*
 * Compound view that shows the current sync type's title next to a label the user taps to change
 * it. init inflates the layout into this view, sets the background color, then looks up both text
 * views and applies their fonts. Because of that order, setSyncType and the click setter can be
 * used only after construction has finished. Both setters act directly on the inflated text views.
 */
package com.melbevan.applinkcatalog.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevan.applinkcatalog.R;
import com.melbevan.applinkcatalog.sync.SyncType;
import com.melbevan.applinkcatalog.utils.FontFactory;

public class SyncSelector extends RelativeLayout {
    private TextView syncTypeTv;
    private TextView selectLabelTv;
    private OnClickListener clickListener;

    public SyncSelector(Context context) {
        super(context);
        init(context);
    }

    public SyncSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SyncSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SyncSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.component__sync_chooser, this, true);
        // The background is set in code after the super constructor, so it overrides any
        // background given through XML attributes.
        setDefaultValues();

        syncTypeTv = (TextView)findViewById(R.id.syncType);
        selectLabelTv = (TextView)findViewById(R.id.selectLabel);
        syncTypeTv.setTypeface(FontFactory.getMediumFont(context));
        selectLabelTv.setTypeface(FontFactory.getItalicFont(context));
    }

    public void setChangeSyncVersionClickListener(OnClickListener clickListener){
        // Only the select label gets the listener; the type text and the rest of the view do not
        // react to taps.
        selectLabelTv.setOnClickListener(clickListener);
    }

    public void setSyncType(SyncType syncType){
        syncTypeTv.setText(syncType.getTitle());
    }

    private void setDefaultValues(){
        // From API 23 the getColor overload that takes a theme is used with null; older versions
        // only have the overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setBackgroundColor(getResources().getColor(R.color.sync_chooser_bg, null));
        else
            setBackgroundColor(getResources().getColor(R.color.sync_chooser_bg));
    }
}
