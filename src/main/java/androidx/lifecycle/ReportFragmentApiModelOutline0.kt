/*
 * Every non-empty method here is a stateless one-line factory that calls exactly one constructor
 * of an ad-services or credential-service framework class and returns the result untouched, adding
 * no checks or defaults. Nothing is shared between calls, so they can run in any order and each
 * factory yields a new object. @JvmStatic lets Java callers use them as plain static methods.
 */
package androidx.lifecycle

import android.adservices.adselection.AdSelectionConfig
import android.adservices.adselection.AdSelectionFromOutcomesConfig
import android.adservices.adselection.ReportImpressionRequest
import android.adservices.common.AdData
import android.adservices.customaudience.CustomAudience
import android.adservices.customaudience.JoinCustomAudienceRequest
import android.adservices.customaudience.LeaveCustomAudienceRequest
import android.adservices.customaudience.TrustedBiddingData
import android.app.slice.Slice
import android.service.credentials.Action
import android.service.credentials.BeginCreateCredentialResponse
import android.service.credentials.CreateEntry

/**
 * Static factories that construct newer framework classes, so that callers
 * do not reference those classes directly.
 */
object ReportFragmentApiModelOutline0 {
    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun noOpAlternate() {
    }

    /**
     * The Slice goes to the Action constructor as is; any check of its contents happens in the
     * framework, not here.
     */
    @JvmStatic
    fun newAction(action: Slice): Action {
        return Action(action)
    }

    /**
     * Each builder factory returns an empty builder; the caller sets its fields and calls build
     * itself.
     */
    @JvmStatic
    fun newAdDataBuilder(): AdData.Builder {
        return AdData.Builder()
    }

    @JvmStatic
    fun newAdSelectionConfigBuilder(): AdSelectionConfig.Builder {
        return AdSelectionConfig.Builder()
    }

    @JvmStatic
    fun newAdSelectionFromOutcomesConfigBuilder(): AdSelectionFromOutcomesConfig.Builder {
        return AdSelectionFromOutcomesConfig.Builder()
    }

    @JvmStatic
    fun newBeginCreateCredentialResponseBuilder(): BeginCreateCredentialResponse.Builder {
        return BeginCreateCredentialResponse.Builder()
    }

    /**
     * Same pass-through as newAction, but it wraps the Slice in a CreateEntry instead.
     */
    @JvmStatic
    fun newCreateEntry(slice: Slice): CreateEntry {
        return CreateEntry(slice)
    }

    @JvmStatic
    fun newCustomAudienceBuilder(): CustomAudience.Builder {
        return CustomAudience.Builder()
    }

    @JvmStatic
    fun newJoinCustomAudienceRequestBuilder(): JoinCustomAudienceRequest.Builder {
        return JoinCustomAudienceRequest.Builder()
    }

    @JvmStatic
    fun newLeaveCustomAudienceRequestBuilder(): LeaveCustomAudienceRequest.Builder {
        return LeaveCustomAudienceRequest.Builder()
    }

    /**
     * Both arguments go straight to the constructor, so an id of zero or a mismatched config is
     * not caught in this method.
     */
    @JvmStatic
    fun newReportImpressionRequest(adSelectionId: Long, adSelectionConfig: AdSelectionConfig): ReportImpressionRequest {
        return ReportImpressionRequest(adSelectionId, adSelectionConfig)
    }

    @JvmStatic
    fun newTrustedBiddingDataBuilder(): TrustedBiddingData.Builder {
        return TrustedBiddingData.Builder()
    }
}
