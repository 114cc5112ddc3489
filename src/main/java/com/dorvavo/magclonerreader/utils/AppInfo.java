package com.dorvavo.magclonerreader.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.dorvavo.magclonerbase.R;
import com.dorvavo.magclonerreader.datamodel.Magazine;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Build and flavour facts read from resources (values/base.xml): which app this is (the store app, a branded
 * single title, a client multi-title app), which store (Google or Amazon), the ids and the store server's base URL.
 */
@Singleton
public class AppInfo {

    public static final int FLAVOUR_STORE = 0;
    public static final int FLAVOUR_BRANDED = 1;
    public static final int FLAVOUR_CLIENT_MULTI_TITLE = 2;

    private final Resources resources;

    @Inject
    public AppInfo(Resources resources) {
        this.resources = resources;
    }

    public int getFlavour() {
        return resources.getInteger(R.integer.app_flavour);
    }

    public boolean isPocketmagsApp() {
        return getFlavour() == FLAVOUR_STORE;
    }

    public boolean isClientMultiTitleApp() {
        return getFlavour() == FLAVOUR_CLIENT_MULTI_TITLE;
    }

    public boolean isAmazon() {
        return resources.getBoolean(R.bool.app_store_amazon);
    }

    public boolean isSubscriptionOnly() {
        return resources.getBoolean(R.bool.app_subscription_only);
    }

    public int getStoreId() {
        return resources.getInteger(R.integer.app_store_id);
    }

    public int getTitleId() {
        return resources.getInteger(R.integer.app_title_id);
    }

    public String getTitleGuid() {
        return resources.getString(R.string.app_title_guid);
    }

    public String getAppName() {
        return resources.getString(R.string.app_name);
    }

    public String getBaseUrl() {
        return resources.getString(R.string.store_base_url);
    }

    /** The one title of a branded build. */
    public Magazine getStandaloneMagazine() {
        Magazine magazine = new Magazine();
        magazine.setTitleGuid(getTitleGuid());
        magazine.setTitleId(getTitleId());
        magazine.setName(getAppName());
        return magazine;
    }

    public String getUtmReferral(String source, String appName) {
        return "utm_source=" + Uri.encode(appName) + "&utm_campaign=" + Uri.encode(source);
    }

    /** Opens this build's app store on a search for the magazine's app, carrying the referral. */
    public Intent getAppStoreIntent(Magazine magazine, String referral) {
        String name = Uri.encode(magazine.getName() == null ? "" : magazine.getName());
        String uri = isAmazon()
                ? "amzn://apps/android?s=" + name
                : "market://search?q=" + name + "&c=apps&referrer=" + Uri.encode(referral);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
