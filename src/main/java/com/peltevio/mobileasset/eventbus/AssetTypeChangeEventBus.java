/*
 * Lazily created singleton whose Otto subscriber method records the itemId of the latest
 * AssetTypeChangeEvent it is handed, for other code to read.
 */
package com.peltevio.mobileasset.eventbus;

import com.squareup.otto.Subscribe;
import com.peltevio.mobileasset.util.Logger;

/*
 * AssetTypeChangeEventBus keeps the itemId of the last AssetTypeChangeEvent
 * it received via EventBus.
 */

public class AssetTypeChangeEventBus {
    private static final String TAG = "AssetTypeChangeEventBus";
    private static AssetTypeChangeEventBus instance;
    /**
     * Stays 0 until the first event arrives; each later event overwrites it.
     */
    public int itemId = 0;

    private AssetTypeChangeEventBus() {}

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized AssetTypeChangeEventBus getInstance() {
        if (instance == null) {
            instance = new AssetTypeChangeEventBus();
        }
        return instance;        
    }

    @Subscribe
    public void onAssetTypeChangeEvent(AssetTypeChangeEvent event) {
      this.itemId = event.itemId;
      Logger.debug(TAG,"onAssetTypeChangeEvent: "+this.itemId);
    }
}
