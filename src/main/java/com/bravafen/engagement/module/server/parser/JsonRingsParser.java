/*
 * Loads a ring catalogue from JSON and stores it. parseStreamIntoObjects reads the whole stream
 * into one string, Gson maps it onto the nested RingsReponse classes, and three builders turn that
 * tree into Category, ProductGroup and Filter models, which are persisted one kind after another.
 * The JSON has engagement, wedding and pairs sections, each with groups and categories, plus a
 * top-level filters list. Each builder tags its models with a ProductType chosen by the section
 * they came from, and categories also get a RingType. The decoded RingsReponse itself is returned.
 */
package com.bravafen.engagement.module.server.parser;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravafen.engagement.model.AdditionalImage;
import com.bravafen.engagement.model.Category;
import com.bravafen.engagement.model.Filter;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.model.Sku;
import com.bravafen.engagement.module.server.DataParser;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.storage.StorageMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class JsonRingsParser implements DataParser {
    
    private static final String TAG = JsonRingsParser.class.getName();
    private static final boolean DEBUG = true;
    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG,msg);
        }
    }
    
    /**
     * Gson fills these public fields by matching JSON keys to field names, so renaming a field
     * changes which key it reads.
     */
    public class RingsReponse {
        public Engagement engagement;
        public Wedding wedding;
        public Pairs pairs;
        public List<JsonFilter> filters;
        
        /**
         * Emits categories in a fixed order: engagement, wedding, then pairs engagement and pairs
         * wedding. Pairs categories get ProductType Pairing but keep the ring type of their
         * sublist; for example, an entry in pairs.categories.wedding becomes Pairing with
         * WeddingBand.
         */
        public List<Category> buildCategories(){
            List<Category> categories = new ArrayList<Category>();
            
            // engagement rings
            for (JsonCategory jsonCat : engagement.categories.engagement){
                Category category = new Category();
                category.setCategoryId(jsonCat.id);
                category.setName(jsonCat.name);
                category.setProductType(ProductGroup.ProductType.Engagement);
                category.setRingType(Category.RingType.EngagementRing);
                for ( String filterId : jsonCat.filters){
                    category.addFilterId(filterId);
                }
                categories.add(category);
            }
            
            // wedding rings
            for (JsonCategory jsonCat : wedding.categories.wedding){
                Category category = new Category();
                category.setCategoryId(jsonCat.id);
                category.setName(jsonCat.name);
                category.setProductType(ProductGroup.ProductType.Wedding);
                category.setRingType(Category.RingType.WeddingBand);
                for ( String filterId : jsonCat.filters){
                    category.addFilterId(filterId);
                }
                categories.add(category);
            }
            
            // Pairs
            for (JsonCategory jsonCat : pairs.categories.engagement){
                Category category = new Category();
                category.setCategoryId(jsonCat.id);
                category.setName(jsonCat.name);
                category.setProductType(ProductGroup.ProductType.Pairing);
                category.setRingType(Category.RingType.EngagementRing);
                for ( String filterId : jsonCat.filters){
                    category.addFilterId(filterId);
                }
                categories.add(category);
            }
            for (JsonCategory jsonCat : pairs.categories.wedding){
                Category category = new Category();
                category.setCategoryId(jsonCat.id);
                category.setName(jsonCat.name);
                category.setProductType(ProductGroup.ProductType.Pairing);
                category.setRingType(Category.RingType.WeddingBand);
                for ( String filterId : jsonCat.filters){
                    category.addFilterId(filterId);
                }
                categories.add(category);
            }
            return categories;
        }
        
        public List<ProductGroup> buildGroupsBrowse(){
            List<ProductGroup> groups = new ArrayList<ProductGroup>();

            // The display order restarts at 0 for each section, so it ranks a group only within
            // its product type; two engagement groups and one wedding group get orders 0, 1 and 0.
            int order = 0;
            for (JsonGroup jsonGrp : engagement.groups){
                groups.add(jsonGrp.toGroup(order++,ProductGroup.ProductType.Engagement));
            }
            
            order = 0;
            for (JsonGroup jsonGrp : wedding.groups){
                groups.add(jsonGrp.toGroup(order++,ProductGroup.ProductType.Wedding));
            }
            
            order = 0;
            for (JsonGroup jsonGrp : pairs.groups){
                groups.add(jsonGrp.toGroup(order++,ProductGroup.ProductType.Pairing));
            }
            
            return groups;
        }
        
        /**
         * Each filter's category id is looked up only among engagement categories, through
         * JsonFilter.toFilter.
         */
        public List<Filter> buildFilters(){
            List<Filter> filters = new ArrayList<Filter>();
            
            for (JsonFilter jsonFilter : this.filters){
                filters.add( jsonFilter.toFilter(engagement.categories.engagement));
            }

            return filters;
        }
        
        ////////////////////
        // below intenally needed classes
        
        public class Engagement {
            public List<JsonGroup> groups;
            public CategoriesEngagement categories;
        }
        
        public class CategoriesEngagement{
            public List<JsonCategory> engagement;
        }
        
        public class Wedding {
            public List<JsonGroup> groups;
            public CategoriesWedding categories;
        }
        
        public class CategoriesWedding{
            public List<JsonCategory> wedding;
        }
        
        public class Pairs {
            public List<JsonGroup> groups;
            public CategoriesPairs categories;
        }
        
        /**
         * Pairs is the only section carrying both category sublists.
         */
        public class CategoriesPairs {
            public List<JsonCategory> wedding;
            public List<JsonCategory> engagement;
        }
        
        private class JsonGroup {
            public String browseImage;
            public String description;
            public String groupID;
            /**
             * Left false when the key is missing, because Gson sets only the keys it finds.
             */
            public boolean fixedPrice;
            public String defaultSku;
            public List<JsonAdditionalImage> additionalImages;
            public List<String> filters;
            public List<String> relatedGroups;
            public List<String> similarGroups;
            public List<JsonSku> skus;
            public String tabletBrowseImage;
            public String name;
            public String tryon;
            
            /**
             * Caches the built model so repeated toGroup calls return the same ProductGroup; the
             * order and productType passed on later calls are then ignored.
             */
            private ProductGroup group;
            
            public ProductGroup toGroup(int order, ProductGroup.ProductType productType){
                if (group == null){
                    group = new ProductGroup();
                    group.setDefaultSkuId(defaultSku);
                    group.setDescription(description);
                    group.setDisplayOrder(order);
                    group.setId(groupID);
                    group.setBrowseImage(browseImage);
                    group.setTabletBrowseImage(tabletBrowseImage);
                    group.setName(name);
                    group.setFixedPrice(fixedPrice);
                    group.setTryItOnPath(tryon);
                    group.setProductType(productType);
                    
                    // additionalImages, similarGroups and relatedGroups are guarded by null
                    // checks; filters and skus have no such check, so every group in the JSON must
                    // supply both.
                    if (additionalImages != null){
                        for (JsonAdditionalImage jsImage : additionalImages){
                            // Passes the enclosing JsonGroup so the image can take that group's
                            // default sku.
                            AdditionalImage image = jsImage.toAdditionalImage(this);
                            group.addAddionalImage(image);
                        }
                    }
                    
                    for (String filter : filters){
                        group.addFilter(filter);
                    }
                    if (similarGroups != null){
                        for (String similarGrp : similarGroups){
                            group.addSimilarGroup(similarGrp);
                        }
                    }
                    if (relatedGroups != null){
                        for (String related : relatedGroups){
                            group.addRelatedGroup(related);
                        }
                    }
                    
                    for (JsonSku jsonSku : skus){
                        group.addSku(jsonSku.toSku(productType));
                    }
                }
                return group;
            }
        }
        
        private class JsonAdditionalImage {
            public String image;
            public String description;
            public String tabletImage;
            
            /**
             * An extra image has no sku of its own; a group whose defaultSku is X gives every one
             * of its additional images sku X.
             */
            public AdditionalImage toAdditionalImage(JsonGroup group){
                AdditionalImage addImg = new AdditionalImage();
                
                addImg.setImage(image);
                addImg.setTabletImage(tabletImage);
                addImg.setDescription(description);
                addImg.setSku(group.defaultSku);
                
                return addImg;
            }
        }
        
        private class JsonCategory {
            public String id;
            public String tracking;
            public String name;
            
            public List<String> filters;
            /**
             * Linear scan comparing ids with equals that stops at the first match; it returns
             * false when no id matches.
             */
            public boolean hasFilter(JsonFilter search){
                boolean result = false;
                for(String filterId : filters){
                    if ( filterId.equals(search.id)){
                        result = true;
                        break;
                    }
                }
                return result;
            }
        }
        
        private class JsonFilter {
            public String id;
            public String tracking;
            public String name;
            public String icon;
            
            public Filter toFilter(List<JsonCategory> engagementCategories){
                Filter filter = new Filter();
                filter.setFilterId(id);
                filter.setIconName(icon);
                filter.setName(name);
                filter.setTracking(tracking);
                
                // The first engagement category listing this filter's id sets the category id; if
                // none lists it, setCategoryId is never called.
                for (JsonCategory jsonCategory : engagementCategories){
                    boolean match = jsonCategory.hasFilter(this);
                    if ( match == true){
                        filter.setCategoryId(jsonCategory.id);
                        break;
                    }
                }
                return filter;
            }
        }
        
        private class JsonSku {
            public String sku;
            public String image;
            public String tabletImage;
            /**
             * Holds either a carat weight or a ring size depending on product type; see toSku.
             */
            public String caratWeight;
            
            /**
             * Routes caratWeight by product type: Engagement and Pairing store it as carat weight,
             * and Wedding stores it as ring size. For example, a wedding sku with caratWeight 6
             * gets ring size 6 and no carat weight.
             */
            public Sku toSku(ProductGroup.ProductType productType){
                Sku sku = new Sku();
                switch (productType){
                    case Engagement:
                        sku.setCaretWt(this.caratWeight);
                        break;
                    case Wedding:
                        sku.setRingSize(this.caratWeight);
                        break;
                    case Pairing:
                        sku.setCaretWt(this.caratWeight);
                        break;
                    // Any other product type sets neither field, but image and id are still
                    // copied.
                    default:
                        break;
                }
                sku.setImage(image);
                sku.setTabletImage(tabletImage);
                sku.setId(this.sku);
                
                return sku;
            }
        }
    }

	private StorageMgr storage;
	
	public JsonRingsParser(StorageMgr storage){
		this.storage = storage;
	}
	
    @Override
    public Object parseStreamIntoObjects(InputStream in) throws ParsingException, IOException,
            ServerErrorException, Exception {
        
        // Lines are joined without their line breaks; JSON treats breaks outside strings as
        // whitespace, so the parse is unaffected.
        InputStreamReader is = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(is);
        StringBuilder sb = new StringBuilder();
        String read = br.readLine();

        while (read != null) {
            sb.append(read);
            read = br.readLine();

        }
        String json = sb.toString();
        logd("\n********** Parsing rings.json ********** \n\n");
        // A GsonBuilder with no options gives the same settings as new Gson().
        Gson gson = new GsonBuilder().create();
        RingsReponse response = gson.fromJson(json, RingsReponse.class);
        logd("\n********** Parsed rings.json ********** \n\n");
        
        // Categories are stored first, then groups, then filters.
        for (Category category : response.buildCategories()){
            storage.persistCategory(category);
        }
        for (ProductGroup productGroup : response.buildGroupsBrowse()){
            storage.persistGroupBrowse(productGroup);
        }
        for (Filter filter : response.buildFilters()){
            storage.persistFilter(filter);
        }
        // Calling the build methods on the returned response again yields new Category and Filter
        // objects but the same cached ProductGroup objects.
        return response;
    }

}
