/*
 * Sends custom events with string attributes to Fabric Answers. tagFabricAnswersNewEvent forwards
 * only names in a small case-insensitive allowlist. tagFabricAnswersEvent sends any non-blank name
 * after formatting its attributes through EventManager.getFormatedMap.
 */
package com.synera.android.managers;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.synera.android.Utils.StringUtils;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;
import java.util.Map;

public class FabricManager {

    private static final String TAG = FabricManager.class.getSimpleName();

    private static boolean isFabricAnswersEvent(String eventName){

        if (StringUtils.isBlank(eventName)){
            return false;
        }

        // Six names qualify, compared ignoring case; any other name is dropped before attribute
        // formatting happens.
        if (eventName.equalsIgnoreCase("Return Products") ||
                eventName.equalsIgnoreCase("Save Return Tracking") ||
                eventName.equalsIgnoreCase("Bank Details Load") ||
                eventName.equalsIgnoreCase("Return Clicked") ||
                eventName.equalsIgnoreCase("Return Products Clicked") ||
                eventName.equalsIgnoreCase("Clevertap Gcm Registraion")){

            return true;
        }

        return false;
    }

    public static void tagFabricAnswersNewEvent(String eventName, HashMap<String, String> eventAttributes){

        if (!isFabricAnswersEvent(eventName)){
            return;
        }

        tagFabricAnswersEvent(eventName, eventAttributes);
    }

    public static void tagFabricAnswersEvent(String eventName, HashMap<String, String> eventAttributes){

        // Blank names are dropped here as well, so callers that bypass the allowlist still cannot
        // send an unnamed event.
        if (StringUtils.isBlank(eventName)){
            return;
        }

        eventAttributes = EventManager.getFormatedMap(eventAttributes);

        Answers answers = Answers.getInstance();

        CustomEvent customEvent = new CustomEvent(eventName);

        Logger.d("debuglogging", TAG + " : tagFabricAnswersEvent() :==================================== ");
        Logger.d("debuglogging", TAG + " : tagFabricAnswersEvent() : Event : " + eventName);
        Logger.d("debuglogging", TAG + " : tagFabricAnswersEvent() :==================================== ");
        // If copying an attribute throws, the error is reported through CrashReportManager and the
        // loop stops. The event is still logged below, carrying only the attributes added before
        // the failure.
        try {
            for (Map.Entry<String, String> entry : eventAttributes.entrySet()) {

                Logger.d("debuglogging", TAG + " : tagFabricAnswersEvent() : " + entry.getKey() + " : " + entry.getValue());
                customEvent.putCustomAttribute(entry.getKey(), entry.getValue());
            }
        } catch (Exception e){
            e.printStackTrace();
            CrashReportManager.logException(TAG + " : tagFabricAnswersEvent() : Some " +
                    "exception in putting Custom Attrributes in Crashlytics" + '\n' + e.toString());
        }

        answers.logCustom(customEvent);

    }
}
