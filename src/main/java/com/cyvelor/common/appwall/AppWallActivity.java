/*
 * Shows the promoted apps of AppWallAdapter in a ListView, and a tap passes that row's package
 * name to CommonUtilities.openAppPage. The adapter is created in onCreate and released in
 * onDestroy, so it lives exactly as long as the screen.
 */
package com.cyvelor.common.appwall;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.customdialog.R;

/**
 * The "more apps" screen: AppWallAdapter's promoted apps; a tap opens the app's store page.
 */
public class AppWallActivity extends LanguageActivity {
    /**
     * Kept as a field so both the click listener and onDestroy reach the same adapter.
     */
    private AppWallAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_wall_activity);
        ListView list = findViewById(R.id.promote_list);
        adapter = new AppWallAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the ListView row index, which the adapter maps to a package name.
                CommonUtilities.openAppPage(AppWallActivity.this, adapter.getPromotePkgName(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the adapter is still held here.
        adapter.release();
        super.onDestroy();
    }
}
