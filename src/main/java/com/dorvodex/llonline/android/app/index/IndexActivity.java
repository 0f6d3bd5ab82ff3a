/*
 * Hosts three tab fragments in one container. All three are added at start-up and then shown or
 * hidden, so each keeps its state while another tab is visible. initControl must run after
 * reflaceView, because it puts the tab TextViews into the tabs array that showTab walks in step
 * with fragments. Activity results are turned into refresh broadcasts and picture uploads.
 */
package com.dorvodex.llonline.android.app.index;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.fragment.FoundNewsFragment;
import com.dorvodex.llonline.android.app.index.fragment.IndexFragment;
import com.dorvodex.llonline.android.app.index.fragment.MyFragment;
import com.dorvodex.llonline.android.base.BaseActivity;

/**
 * The main screen: the home, live and "my" tabs. Extra "from"="my" opens the "my" tab.
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {
    TextView tab_index, tab_live, tab_my;
    /**
     * fragments and tabs are index-aligned: 0 is home, 1 is live and 2 is "my". showTab and
     * onClick both rely on this order.
     */
    Fragment[] fragments;
    TextView[] tabs;
    /**
     * Kept separately so onActivityResult can reach its upload method and camera file location.
     */
    MyFragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        tab_index = (TextView) findViewById(R.id.tab_index);
        tab_live = (TextView) findViewById(R.id.tab_live);
        tab_my = (TextView) findViewById(R.id.tab_my);
    }

    @Override
    public void initControl() {
        myFragment = new MyFragment();
        fragments = new Fragment[]{new IndexFragment(), new FoundNewsFragment(), myFragment};
        tabs = new TextView[]{tab_index, tab_live, tab_my};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // All three are added in one transaction, and commitNow attaches them before showTab
            // hides two of them.
            transaction.add(R.id.content, fragments[i]);
            tabs[i].setOnClickListener(this);
        }
        transaction.commitNow();
        // Any other extra, or none, opens index 0, the home tab.
        showTab("my".equals(getIntent().getStringExtra("from")) ? 2 : 0);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
            // Only the chosen tab gets app_color and the selected state; the other two revert to
            // login_name.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.app_color : R.color.login_name));
        }
        transaction.commitNow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_index:
                showTab(0);
                break;
            case R.id.tab_live:
                showTab(1);
                break;
            case R.id.tab_my:
                showTab(2);
                break;
        }
    }

    /**
     * MyFragment opens the gallery (10) and the camera (11) through this activity; the picture goes to its upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login opened from a tab answers 1, or 2 for the live tab: every tab shows the new account's data.
        if (resultCode == 1 || resultCode == 2) {
            sendBroadcast(new Intent("com.dorvodex.llonline.android.app.index"));
            sendBroadcast(new Intent("com.dorvodex.llonline.android.game.found"));
            sendBroadcast(new Intent("com.dorvodex.llonline.android.app.index.fragment.MyFragment"));
        }
        // path stays null unless one of the picture branches finds a file, and a null path skips
        // the upload below.
        String path = null;
        if (requestCode == 10 && data != null && data.getData() != null) {
            Uri originalUri = data.getData();
            // Resolves the gallery URI to a file path through the DATA column; a null cursor or an
            // empty result leaves path null.
            Cursor cursor = getContentResolver().query(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // The camera wrote to the fragment's fixed file location, so that path is used; a
            // cancelled capture fails the RESULT_OK check.
            path = myFragment.IMAGE_FILE_LOCATION;
        }
        if (path != null) {
            // A progress indicator with empty text is shown before the upload starts.
            AppManager.getInstances().openProgress(this, "");
            // The object key is OSS_PATH, the user id, a slash, the current milliseconds and
            // ".png"; for example, user 42 at 123456 ms gives OSS_PATH + "42/123456.png".
            myFragment.ossUpload(AppConstants.OSS_PATH + AppManager.getInstances().userId + "/" + System.currentTimeMillis() + ".png", path, 1);
        }
    }
}
