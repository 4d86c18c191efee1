package com.bravafen.engagement.model;

import android.text.Html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Container class for the group information. Attributes are mapped from the JSON data. Implements
 * Comparable so that the groups can be sorted using a list sort method. Groups are compared
 * directly based on the displayOrder attribute.
 */
public class ProductGroup implements Comparable<ProductGroup> {

    /**
     * Type for this group. It's used to define the category for the group data. Three
     * different types of groups are defined; Engagement, Pairing and Wedding.
     */
    public enum ProductType {
        /**
         * The order of these constants sets ordinal() and their natural sort order; inserting one
         * shifts the constants after it.
         */
        Pairing,
        Engagement,
        Wedding,
        ;
    }

    private String id;

    private String name;

    /**
     * Set only by setName, as the HTML-parsed form of name; it is null when name is null.
     */
    private CharSequence formattedName;

    private String description;

    /**
     * The similar and related lists hold group ids, not ProductGroup objects.
     */
    private List<String> similarGroups = new ArrayList<String>();

    private List<String> relatedGroups = new ArrayList<String>();

    private List<String> filters = new ArrayList<String>();

    private List<AdditionalImage> additionalImages = new ArrayList<AdditionalImage>();

    private String browseImage;

    private String tabletBrowseImage;

    private String tryItOnPath;

    private int displayOrder;

    private List<Sku> skus = new ArrayList<Sku>();

    private String defaultSkuId;

    /**
     * Cached result of getDefaultSku. Neither setDefaultSkuId nor addSku resets it, so set both
     * before the first lookup.
     */
    private Sku defaultSku;

    private ProductType productType;

    private boolean fixedPrice;

    /**
     * Uses the default sku id for this group to return the sku associated to the id.
     * 
     * @return sku marked as the default sku
     */
    public Sku getDefaultSku() {
        // Searched lazily. With no match, null is returned and the search runs again on the next
        // call. When ids repeat, the last match wins.
        if (defaultSku == null) {
            for (Sku item : this.skus) {
                if (item.getId().equals(defaultSkuId)) {
                    defaultSku = item;
                }
            }
        }
        return defaultSku;
    }

    /**
     * Checks a given filter list against this groups filter list. This routine returns true if this
     * group has all the filter items in the given filter list. False will be returned if any of
     * the filter items in the filter list are not in this group's filter list.
     * 
     * @param filters list of filters that must be present in this group to qualify as a match
     * @return true if all items of the filter list are present in this group, false otherwise.
     */
    public boolean matchesFilterList(String[] filters) {
        // An empty array matches. Every entry is checked even after a miss.
        boolean match = true;
        for (String filter : filters) {
            if (!this.filters.contains(filter)) {
                match = false;
            }
        }
        return match;
    }

    /**
     * Convenience method to determine if the group product type matches the given product type.
     * 
     * @param type type to match on
     * @return true if this group's product type equals the input type, false otherwise.
     */
    public boolean matchesProductType(ProductGroup.ProductType type) {
        boolean match = false;
        // Throws NullPointerException if productType was never set.
        if (getProductType().equals(type)) {
            match = true;
        }
        return match;
    }

    /**
     * Gets sku for the given id. If no match, nothing is returned.
     * 
     * @param skuid to select
     * @return a sku for the input id, null if no match.
     */
    public Sku getSkuById(String skuid) {
        // Returns the first sku whose id equals skuid, or null when none match.
        Sku sku = null;
        if (skus != null) {
            Iterator<Sku> i = skus.iterator();
            while (i.hasNext()) {
                sku = i.next();
                if (sku.getId().equals(skuid)) {
                    return sku;
                }
            }
        }
        return null;
    }

    /**
     * Adds a sku to the group list.
     * 
     * @param item sku to add
     */
    public void addSku(Sku item) {
        skus.add(item);
    }

    /**
     * Gets the list of sku defined for the group.
     * 
     * @return list of sku defined for the group
     */
    public List<Sku> getSkus() {
        // Returns the live list, so changes by callers alter the group without resetting the
        // cached default sku.
        return skus;
    }

    /**
     * Adds a filter to the list of defined filters.
     * 
     * @param filter to add
     */
    public void addFilter(String filter) {
        this.filters.add(filter);
    }

    /**
     * Get the list of filters for the gorup.
     * 
     * @return list of filters
     */
    public List<String> getFilters() {
        // Returns the live list; FilterMgr.addGroups copies it into an array to build the group's
        // bit combination.
        return this.filters;
    }

    /**
     * Adds an item to the group's list of additional images.
     * 
     * @param image additional image data
     */
    public void addAddionalImage(AdditionalImage image) {
        additionalImages.add(image);
    }

    /**
     * Gets the group additional image list. Each group may have any number of additional images.
     * 
     * @return the additional images defined for the group
     */
    public List<AdditionalImage> getAdditionalImages() {
        return additionalImages;
    }

    /**
     * Gets the id.
     * 
     * @return the id.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id.
     * 
     * @param id the id to be set.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the defaultSkuId.
     * 
     * @return the defaultSkuId.
     */
    public String getDefaultSkuId() {
        return defaultSkuId;
    }

    /**
     * Sets the defaultSkuId.
     * 
     * @param defaultSkuId the defaultSkuId to be set.
     */
    public void setDefaultSkuId(String defaultSkuId) {
        this.defaultSkuId = defaultSkuId;
    }

    /**
     * Gets the displayOrder.
     * 
     * @return the displayOrder.
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Sets the displayOrder.
     * 
     * @param displayOrder the displayOrder to be set.
     */
    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Gets the name.
     * 
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name the name to be set.
     */
    public void setName(String name) {
        this.name = name;
        // formatted name is initialized only if name != null
        if (name != null) {
            // Html.fromHtml parses tags and entities; for example, "A &amp; B" becomes "A & B".
            this.formattedName = Html.fromHtml(name);
        } else {
            this.formattedName = null;
        }
    }

    /**
     * Gets the formattedName.
     * 
     * @return the formattedName.
     */
    public CharSequence getFormattedName() {
        return formattedName;
    }

    /**
     * Gets the description.
     * 
     * @return the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     * 
     * @param description the description to be set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the browseImage.
     * 
     * @return the browseImage.
     */
    public String getBrowseImage() {
        return browseImage;
    }

    /**
     * Sets the browseImage.
     * 
     * @param browseImage the browseImage to be set.
     */
    public void setBrowseImage(String browseImage) {
        this.browseImage = browseImage;
    }

    /**
     * Get the value of tabletBrowseImage.
     * 
     * @return the value of tabletBrowseImage.
     */
    public String getTabletBrowseImage() {
        return tabletBrowseImage;
    }

    /**
     * Set the value of tabletBrowseImage.
     * 
     * @param tabletBrowseImage The value to be set to tabletBrowseImage.
     */
    public void setTabletBrowseImage(String tabletBrowseImage) {
        this.tabletBrowseImage = tabletBrowseImage;
    }

    /**
     * Gets the tryItOnPath.
     * 
     * @return the tryItOnPath.
     */
    public String getTryItOnPath() {
        return tryItOnPath;
    }

    /**
     * Sets the tryItOnPath.
     * 
     * @param tryItOnPath the tryItOnPath to be set.
     */
    public void setTryItOnPath(String tryItOnPath) {
        this.tryItOnPath = tryItOnPath;
    }

    /**
     * Gets the group product type.
     * 
     * @return the group product type.
     */
    public ProductType getProductType() {
        return productType;
    }

    /**
     * Sets the group product type.
     * 
     * @param productType type of this group
     */
    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    /**
     * Gets the group fixedPrice attribute.
     * 
     * @return the fixedPrice attribute
     */
    public boolean isFixedPrice() {
        return fixedPrice;
    }

    /**
     * Sets the group fixedPrice attribute.
     * 
     * @param fixedPrice the fixedPrice attribute to be set
     */
    public void setFixedPrice(boolean fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    /**
     * Gets a list of groups set as related for this group.
     * 
     * @return list of related groups
     */
    public List<String> getRelatedGroups() {
        return relatedGroups;
    }

    /**
     * Adds a group to this group's related group list.
     * 
     * @param groupId id of the group to relate to this group
     */
    public void addRelatedGroup(String groupId) {
        this.relatedGroups.add(groupId);
    }

    /**
     * Gets a list of groups set as similar for this group.
     * 
     * @return list of similar groups
     */
    public List<String> getSimilarGroups() {
        return similarGroups;
    }

    /**
     * Adds a group to this group's similar group list.
     * 
     * @param groupId id of the group to associate to this group
     */
    public void addSimilarGroup(String groupId) {
        this.similarGroups.add(groupId);
    }

    /**
     * Convenience method to display the name of the group.
     */
    public String toString() {
        // Returns null when name was never set.
        return name;
    }

    /**
     * Comparison method for the group data. Note we only need to compare the displayOrder.
     */
    @Override
    public int compareTo(ProductGroup another) {
        // Sorts by ascending displayOrder; for example, 3 against 5 gives -2, so 3 comes first.
        // Equal orders return 0, so a stable sort keeps them in list order.
        return (this.displayOrder - another.displayOrder);
    }

}
