/*
 * Holds the general section of the remote configuration as Gson binds it from JSON, each field
 * filled from the key in its SerializedName annotation. ConfigLoader.applyApiEndpoint takes this
 * object from RemoteConfig.getGeneralConfig and passes nxj and the API endpoint on to
 * NetworkConfigLoader.applyRemoteFlags, while the other values are only exposed through getters.
 */
package com.welrabex.videoderbeta.appinit.config;

import com.welrabex.videoderbeta.appinit.config.remote.HostsFileConfig;
import com.welrabex.videoderbeta.appinit.config.remote.PrivacyTerms;
import com.welrabex.videoderbeta.appinit.config.remote.ServiceTimerConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfig {

    /**
     * Null when the key is absent from the JSON, because Gson leaves fields it finds no value for
     * at their defaults.
     */
    @Expose
    @SerializedName("apiEndPoint")
    String apiEndPoint;

    @Expose
    @SerializedName("nxj")
    int nxj;

    @Expose
    @SerializedName("showYTComments")
    boolean showYTComments;

    @Expose
    @SerializedName("checkForExtractorUpdatePreAppInit")
    boolean checkForExtractorUpdatePreAppInit;

    @Expose
    @SerializedName("constantsConfig")
    ServiceTimerConfig constantsConfig;

    /**
     * Null rather than empty when the JSON has no ytApiKeys entry, and the getter hands out this
     * same list object, so a caller that changes it changes the config.
     */
    @Expose
    @SerializedName("ytApiKeys")
    ArrayList<String> ytApiKeys;

    @Expose
    @SerializedName("termsContent")
    String termsContent;

    @Expose
    @SerializedName("adHostFileConfig")
    HostsFileConfig adHostFileConfig;

    @Expose
    @SerializedName("privacyAgreementConfig")
    PrivacyTerms privacyAgreementConfig;

    public HostsFileConfig getAdHostFileConfig() {
        return adHostFileConfig;
    }

    public String getTermsContent() {
        return termsContent;
    }

    public ArrayList<String> getYtApiKeys() {
        return ytApiKeys;
    }

    public ServiceTimerConfig getConstantsConfig() {
        return constantsConfig;
    }

    public boolean isCheckForExtractorUpdatePreAppInit() {
        return checkForExtractorUpdatePreAppInit;
    }

    public boolean isShowYTComments() {
        return showYTComments;
    }

    public int getNxj() {
        return nxj;
    }

    public String getApiEndPoint() {
        return apiEndPoint;
    }

    public PrivacyTerms getPrivacyAgreementConfig() {
        return privacyAgreementConfig;
    }
}
