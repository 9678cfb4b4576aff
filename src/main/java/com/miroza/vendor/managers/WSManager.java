/*
 * Builds one Retrofit client on AppConstants.WS_BASE_URL, with Gson turning JSON bodies into the
 * response models. Each public method enqueues one call of the WebService interface, so nothing
 * blocks the caller. The base URL is read only when the first getInstance call builds the client,
 * so a later change of that setting takes effect only once the cached instance is dropped. Product
 * fields travel as form-encoded strings, and Product flattens its colour and sub-category lists
 * into single strings.
 */
package com.miroza.vendor.managers;

import com.miroza.vendor.models.AuthenticationProvider;
import com.miroza.vendor.models.CategoryResponse;
import com.miroza.vendor.models.GenericResponse;
import com.miroza.vendor.models.NotificationResponse;
import com.miroza.vendor.models.Product;
import com.miroza.vendor.models.ProductImage;
import com.miroza.vendor.models.ProductResponse;
import com.miroza.vendor.models.VendorResponse;
import com.miroza.vendor.utils.AppConstants;

import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Calls of the vendor web service. Each result arrives on the main thread through the given
 * callback.
 */
public class WSManager {
    private static WSManager instance;
    private WebService mWebService;

    interface WebService {
        /**
         * The email is sent as provider_key, beside a provider_type chosen by login().
         */
        @FormUrlEncoded
        @POST("login")
        Call<VendorResponse> login(@Field("provider_key") String email, @Field("provider_type") String providerType,
                                   @Field("password") String password);

        /**
         * Every map entry becomes one query parameter, so the caller chooses paging and filters.
         */
        @GET("products")
        Call<ProductResponse> getProducts(@QueryMap Map<String, Object> params);

        @GET("categories")
        Call<CategoryResponse> getCategories(@Query("page") int page);

        @GET("notifications")
        Call<NotificationResponse> getNotifications(@Query("vendor") String vendorId);

        @FormUrlEncoded
        @POST("products")
        Call<GenericResponse> addProduct(@Field("uuid") String uuid, @Field("vendor_id") String vendorId,
                                         @Field("name") String name, @Field("price") String price,
                                         @Field("price_before_discount") String priceBeforeDiscount,
                                         @Field("is_deal") String isDeal, @Field("quality") String quality,
                                         @Field("colors") String colors, @Field("brand") String brand,
                                         @Field("made_in") String madeIn, @Field("warranty") String warranty,
                                         @Field("delivery") String delivery, @Field("subcategories") String subCategories);

        /**
         * Sends the same fields as addProduct, but with PUT to the product's own URL.
         */
        @FormUrlEncoded
        @PUT("products/{id}")
        Call<GenericResponse> editProduct(@Path("id") String id, @Field("uuid") String uuid,
                                          @Field("vendor_id") String vendorId, @Field("name") String name,
                                          @Field("price") String price,
                                          @Field("price_before_discount") String priceBeforeDiscount,
                                          @Field("is_deal") String isDeal, @Field("quality") String quality,
                                          @Field("colors") String colors, @Field("brand") String brand,
                                          @Field("made_in") String madeIn, @Field("warranty") String warranty,
                                          @Field("delivery") String delivery, @Field("subcategories") String subCategories);

        @DELETE("images/{id}")
        Call<GenericResponse> deleteImage(@Path("id") String imageId);
    }

    private WSManager() {
        // The paths above are relative, so "login" is appended to this base URL, not put in place
        // of its last segment.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.WS_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mWebService = retrofit.create(WebService.class);
    }

    public static synchronized WSManager getInstance() {
        if (instance == null)
            instance = new WSManager();
        return instance;
    }

    public void login(String email, String password, Callback<VendorResponse> callback) {
        // Every login sends PROVIDER_TYPE_LAGGY as the provider type, so callers supply only the
        // email and password.
        mWebService.login(email, AuthenticationProvider.PROVIDER_TYPE_LAGGY, password).enqueue(callback);
    }

    public void getProducts(Map<String, Object> params, Callback<ProductResponse> callback) {
        mWebService.getProducts(params).enqueue(callback);
    }

    public void getCategories(int page, Callback<CategoryResponse> callback) {
        mWebService.getCategories(page).enqueue(callback);
    }

    public void getNotifications(String vendorId, Callback<NotificationResponse> callback) {
        mWebService.getNotifications(vendorId).enqueue(callback);
    }

    public void addProduct(Product p, Callback<GenericResponse> callback) {
        mWebService.addProduct(p.getUUID(), p.getVendorId(), p.getName(), p.getPrice(), p.getPriceBeforeDiscount(),
                p.getIsDeal(), p.getQuality(), p.getColorsAsString(), p.getBrand(), p.getMadeIn(), p.getWarranty(),
                p.getDelivery(), p.getSubCategoriesAsString()).enqueue(callback);
    }

    /**
     * p.getId() fills the {id} segment, so the product must carry its server id.
     */
    public void editProduct(Product p, Callback<GenericResponse> callback) {
        mWebService.editProduct(p.getId(), p.getUUID(), p.getVendorId(), p.getName(), p.getPrice(),
                p.getPriceBeforeDiscount(), p.getIsDeal(), p.getQuality(), p.getColorsAsString(), p.getBrand(),
                p.getMadeIn(), p.getWarranty(), p.getDelivery(), p.getSubCategoriesAsString()).enqueue(callback);
    }

    public void deleteImage(ProductImage image, Callback<GenericResponse> callback) {
        // An image whose id is null has no server record to delete. The S3 file is removed
        // separately, through AmazonS3Manager.
        mWebService.deleteImage(image.getId()).enqueue(callback);
    }
}
