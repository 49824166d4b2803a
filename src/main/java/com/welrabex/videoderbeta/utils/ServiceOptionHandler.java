/*
 * Runs a service option. It first asks the extractor whether the option needs confirmation, builds
 * dialog texts from the option's type, then either shows a confirm dialog or runs the option at
 * once. Running goes through a BackgroundLoader, whose background step sends the option to the
 * extractor and whose result step hands a ServiceResponse to the callback. Both extractor calls
 * wrap the option as JSON under a fixed key and read the result that executeSync returns.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.BackgroundLoader;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.ConfirmDialog;

import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.ServiceError;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.ServiceOptionHolder;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.ServiceResponse;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTButtonServiceOption;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTToggleButtonServiceOption;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.request.option.BooleanResponse;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.request.option.ServiceOptionRequest;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOptionHandler {

    public void handleOption(final Context context, final YTServiceOption option, final ServiceOptionCallback callback) {
        // These defaults stay when the type is neither 1 nor 2: a generic title, proceed as the
        // positive text and no neutral button.
        String title = context.getString(R.string.are_you_sure);
        String positive = context.getString(R.string.proceed);
        String neutral = null;
        // This runs before the dialog texts are chosen, and its extractor call returns before
        // handleOption goes on.
        final boolean shouldConfirm = shouldConfirm(context, option);
        // 1 = plain button option, 2 = toggle button option
        switch (option.getType()) {
            case 1: {
                YTButtonServiceOption buttonOption = option.getButtonServiceOption();
                // Blank or invalid confirm text falls back to the generic title; blank button text
                // falls back to the option's label from VideoOptionMenu.
                title = (StringUtils.isBlankOrInvalid(buttonOption.getConfirmText()) ? context.getString(R.string.are_you_sure) : buttonOption.getConfirmText());
                positive = (!StringUtils.isBlankOrInvalid(buttonOption.getConfirmButtonText()) ? buttonOption.getConfirmButtonText() : VideoOptionMenu.getOptionLabel(option, context));
                neutral = context.getString(R.string.cancel);
                break;
            }
            case 2: {
                YTToggleButtonServiceOption toggleOption = option.getToggleButtonServiceOption();
                // The question and button text follow the current toggle state, and only the
                // question has a fallback.
                String question = toggleOption.isToggled() ? toggleOption.getToggledConfirmText() : toggleOption.getUntoggledConfirmText();
                positive = (toggleOption.isToggled() ? toggleOption.getToggledConfirmButtonText() : toggleOption.getUntoggledConfirmButtonText());
                neutral = context.getString(R.string.cancel);
                title = (StringUtils.isBlankOrInvalid(question) ? context.getString(R.string.are_you_sure) : question);

                break;
            }
        }
        if (shouldConfirm) {
            new ConfirmDialog().show(context, null, title, positive, neutral, new ConfirmDialog.Callback() {
                @Override
                public void onConfirm() {
                    executeOption(context, option, callback);
                }

                // Cancelling does nothing, so the callback is never called in that case.
                @Override
                public void onCancel() {

                }
            });
        } else {
            executeOption(context, option, callback);
        }
    }


    /**
     * Returns the extractor's boolean only when the response reports success. A null result, an
     * unsuccessful response or any exception returns true, so confirmation is asked whenever the
     * answer is unknown.
     */
    private boolean shouldConfirm(Context context, YTServiceOption option) {
        try {
            JSONObject jsonObject = null;
            // jsonObject is assigned before the JSON writes, so a JSONException leaves it empty or
            // partly filled rather than null, and the request is still sent.
            try {
                jsonObject = new JSONObject();
                JSONObject jsonObject1 = new JSONObject();
                ServiceOptionRequest request = new ServiceOptionRequest();
                request.setOption(option);
                request.writeJson(jsonObject1);
                jsonObject.put("shouldConfirmArgument", jsonObject1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            YtApiExtractor.RunParams runParams = new YtApiExtractor.RunParams(13, jsonObject);
            YtApiExtractor extractorTask = new YtApiExtractor(context, runParams);
            JSONObject returnObject = (JSONObject) extractorTask.executeSync();
            if (returnObject != null) {
                BooleanResponse response = new BooleanResponse(returnObject);
                if (response.isSuccess()) {
                    return response.getResult();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * doInBackground returns compute's ServiceResponse, and onResult casts what it is given back
     * to ServiceResponse before delivering it.
     */
    private void executeOption(final Context context, final YTServiceOption option, final ServiceOptionCallback callback) {
        final BackgroundLoader<ServiceResponse> backgroundLoader = new BackgroundLoader<>();
        backgroundLoader.load(context, context.getString(R.string.please_wait), new BackgroundLoader.Task() {


            @Override
            public void onResult(Object result) {
                deliverResult((ServiceResponse) result);
            }

            @Override
            public Object doInBackground() {
                return compute();
            }

            // Always returns a response: the parsed extractor result when it is non-null,
            // otherwise an error response built from a ServiceError, including after any
            // exception.
            public ServiceResponse compute() {
                try {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        JSONObject jsonObject1 = new JSONObject();
                        ServiceOptionHolder holder = new ServiceOptionHolder();
                        holder.setOption(option);
                        holder.writeJson(jsonObject1);
                        jsonObject.put("serviceEndpointArgument", jsonObject1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    YtApiExtractor.RunParams runParams = new YtApiExtractor.RunParams(12, jsonObject);
                    YtApiExtractor extractorTask = new YtApiExtractor(context, runParams);
                    JSONObject returnObject = (JSONObject) extractorTask.executeSync();
                    if (returnObject != null) {
                        return new ServiceResponse(returnObject);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new ServiceResponse(new ServiceError(2, null, null));
            }

            // The loader hands UI-thread work to the callback's runOnUiThread. With no callback, that
            // work is dropped.
            @Override
            public void runOnUiThread(Runnable runnable) {
                if (callback != null) {
                    callback.runOnUiThread(runnable);
                }
            }


            // Without a callback, the result is discarded.
            public void deliverResult(ServiceResponse serviceResponse) {
                if (callback != null) {
                    callback.onResult(serviceResponse);
                }
            }
        });

    }

    /**
     * runOnUiThread receives runnables that the loader needs run on the UI thread.
     */
    public interface ServiceOptionCallback {
        /**
         * Receives the ServiceResponse from executeOption, which is either the extractor's parsed
         * result or an error response.
         */
        void onResult(ServiceResponse response);

        void runOnUiThread(Runnable runnable);
    }
}
