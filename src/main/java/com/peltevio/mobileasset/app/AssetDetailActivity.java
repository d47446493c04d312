/*
 * Shows one asset's details by embedding an AssetDetailFragment for the asset id passed in the
 * launching intent, titled with that asset's tag read from the database. Its add action opens a
 * popup of side-menu entries. Picking one ends the activity with a result carrying the asset id
 * and the chosen menu index, then posts an AssetOperationEvent on the bus. The caller is expected
 * to read that result and open the chosen screen.
 */
package com.peltevio.mobileasset.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltevio.mobileasset.R;
import com.peltevio.mobileasset.eventbus.AssetOperationEvent;
import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.fragment.AssetDetailFragment;
import com.peltevio.mobileasset.model.DBHandler;
import com.peltevio.mobileasset.model.DrawerItem;
import com.peltevio.mobileasset.model.Model;
import com.peltevio.mobileasset.util.Utils;

import java.util.ArrayList;

/**
 * Displays Asset Details
 */
public class AssetDetailActivity extends FragmentActivity implements
        PopupMenu.OnMenuItemClickListener {
    /**
     * Asset id from the intent. It is kept so the popup result can send it back to the caller.
     */
    private int assetId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ActionBar actionBar = getActionBar();

        AssetDetailFragment mContent = new AssetDetailFragment();
        final Bundle bundle = new Bundle();
        // A missing extra gives 0, which is still passed to the fragment and used in the tag
        // lookup.
        assetId = getIntent().getIntExtra("AssetDetailId", 0);
        bundle.putInt("AssetDetailId", assetId);
        mContent.setArguments(bundle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Looks up the asset_tag column of the assets row whose asset_id matches, giving a
        // human-readable identifier for the title.
        final String assetIdentifier = DBHandler.getInstance().getDisplayValue(
                "assets", "asset_id", String.valueOf(assetId),
                "asset_tag");
        setTitle(Utils.getString(this, "asset_tag_10201") + ": " + assetIdentifier);
        final FragmentManager mFragmentManager = getSupportFragmentManager();
        final FragmentTransaction mFragmentTransaction = mFragmentManager
                .beginTransaction();
        // Replaces rather than adds, so the frame holds only this fragment. The transaction is
        // committed asynchronously.
        mFragmentTransaction.replace(R.id.content_frame, mContent);
        mFragmentTransaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            // Anchors the popup to the add action's own view so it drops down from that icon.
            case R.id.action_add:
                final View menuItemView = findViewById(R.id.action_add);
                final PopupMenu popup = new PopupMenu(this, menuItemView);
                final ArrayList<DrawerItem> sideMenuList = Model.getInstance()
                        .getDrawerListItems();
                int index = 0;
                for (int i = 0; i < sideMenuList.size(); i++) {
                    final DrawerItem drawerItem = sideMenuList.get(i);
                    // Drawer items with ids 1, 7 and 8 are left out of the popup. All other items
                    // keep their list order.
                    if (drawerItem.getId() != 1 && drawerItem.getId() != 7 && drawerItem.getId() != 8) {
                        // The item id is the drawer list index i, not the drawer id, so the caller
                        // must index the same drawer list. For example, if drawer item 1 sits at
                        // index 0, the next item is added with id 1 and order 0.
                        popup.getMenu().add(0, i, index, drawerItem.getName());
                        popup.setOnMenuItemClickListener(this);
                        index++;
                    }
                }
                popup.show();
                break;
        }
        // Handled items still fall through to the superclass, and its return value is what the
        // framework receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInfater = getMenuInflater();
        menuInfater.inflate(R.menu.lookup_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {

        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putInt("AssetDetailId", assetId);
        // The key "MenuPostion" is spelled this way, and the receiver must read it with the same
        // spelling. Its value is the drawer list index set when the popup was built.
        bundle.putInt("MenuPostion", item.getItemId());
        intent.putExtras(bundle);
        // The result is set before finish so that it reaches the caller.
        setResult(Activity.RESULT_OK, intent);
        finish();
        // The event is posted after finish is requested. Subscribers still get it, because finish
        // does not tear down the activity at once.
        AssetOperationEvent event = new AssetOperationEvent();
        BusProvider.getBusInstance().post(event);
        return true;
    }
}
