/*
 * Groups an asset with its pictures, dynamic and static custom fields, child assets, parent tag
 * and item into one plain holder. It has no behavior beyond its getters and setters.
 */
package com.peltevio.mobileasset.model;

import java.util.ArrayList;

public class AssetData
{

    private Asset asset;
    /**
     * The list fields start empty, so their getters return an empty list rather than null until a
     * setter replaces them; asset and item stay null until they are set.
     */
    private ArrayList<AssetPicture> assetPictures = new ArrayList<>();
    private ArrayList<CustomField> dynamicCustomFields = new ArrayList<>();
    private ArrayList<CustomField> staticCustomFields = new ArrayList<>();
    private ArrayList<Asset> childAssets = new ArrayList<>();
    /**
     * Starts as an empty String rather than null, so callers can read it before any setter runs.
     */
    private String parentAssetTag = "";
    private ArrayList<Label> labelList = new ArrayList<>();
    private Item item;

    public Asset getAsset()
    {
        return asset;
    }

    public ArrayList<AssetPicture> getAssetPictures()
    {
        // Returns the held list itself, so items a caller adds or removes show up in this holder.
        return assetPictures;
    }

    public ArrayList<CustomField> getDynamicCustomFields()
    {
        return dynamicCustomFields;
    }

    public ArrayList<CustomField> getStaticCustomFields()
    {
        return staticCustomFields;
    }

    public ArrayList<Asset> getChildAssets()
    {
        return childAssets;
    }

    public void setAsset(Asset asset)
    {
        this.asset = asset;
    }

    public void setAssetPictures(ArrayList<AssetPicture> assetPictures)
    {
        // Stores the given reference as is, without copying it; passing null makes the matching
        // getter return null afterwards.
        this.assetPictures = assetPictures;
    }

    public void setDynamicCustomFields(ArrayList<CustomField> dynamicCustomFields)
    {
        this.dynamicCustomFields = dynamicCustomFields;
    }

    public void setStaticCustomFields(ArrayList<CustomField> staticCustomFields)
    {
        this.staticCustomFields = staticCustomFields;
    }

    public void setChildAssets(ArrayList<Asset> childAssets)
    {
        this.childAssets = childAssets;
    }

    public String getParentAssetTag()
    {
        return parentAssetTag;
    }

    public void setParentAssetTag(String parentAssetTag)
    {
        this.parentAssetTag = parentAssetTag;
    }

    public Item getItem()
    {
        return item;
    }

    public void setItem(Item item)
    {
        this.item = item;
    }
}
