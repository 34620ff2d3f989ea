/*
 * Builds string maps describing home page loads and taps and sends them to the analytics managers.
 * Each method fills a fresh HashMap and passes it to ClevertapManager.tagClevertapEvent and
 * EventManager.tagEvent, or to NewEventManager.tagNewEvent for the category event. Values are
 * turned into strings with String.valueOf, so a null boxed id appears as "null". A board item
 * click also sends a category click, so one tap produces two separate events.
 */
package com.synera.android.events;

import com.synera.android.Utils.HomePageRedirectionUtil;
import com.synera.android.managers.ClevertapManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.homepage.BoardItem;
import com.synera.android.models.searchResults.Design;
import com.synera.android.network.Response;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class HomePageEvents {

    /**
     * Only HTTP 200 counts as "Success"; any other code, including other 2xx values such as 201,
     * is recorded as "Failure". The whole response body is included in the event alongside the
     * elapsed time.
     */
    public static void tagHomPageLoaded(Response response, long timeToCompleteCall, int pageNumber){
        HashMap<String, String> mParamsMap = new HashMap<String, String>();
        String eventState = null;
        if(response.getResponseCode() == HttpURLConnection.HTTP_OK){
            eventState = "Success";
        }else {
            eventState = "Failure";
        }
        mParamsMap.put("Email Id", NewEventManager.getEmailId());
        mParamsMap.put("Event State", eventState);
        mParamsMap.put("Response Code", String.valueOf(response.getResponseCode()));
        mParamsMap.put("Response Body", response.getBody());
        mParamsMap.put("Number Of milliseconds Taken", String.valueOf(timeToCompleteCall));
        mParamsMap.put("Page Number", String.valueOf(pageNumber));
        ClevertapManager.tagClevertapEvent("Dynamic Home Page Loaded", mParamsMap);
        EventManager.tagEvent("Dynamic Home Page Loaded", mParamsMap);
    }

    /**
     * Same as the home page load event but without a page number, under the "Story Loaded" name.
     */
    public static void tagStoryLoaded(Response response, long timeToCompleteCall){
        HashMap<String, String> mParamsMap = new HashMap<String, String>();
        String eventState = null;
        if(response.getResponseCode() == HttpURLConnection.HTTP_OK){
            eventState = "Success";
        }else {
            eventState = "Failure";
        }
        mParamsMap.put("Email Id", NewEventManager.getEmailId());
        mParamsMap.put("Event State", eventState);
        mParamsMap.put("Response Code", String.valueOf(response.getResponseCode()));
        mParamsMap.put("Response Body", response.getBody());
        mParamsMap.put("Number Of milliseconds Taken", String.valueOf(timeToCompleteCall));
        ClevertapManager.tagClevertapEvent("Story Loaded", mParamsMap);
        EventManager.tagEvent("Story Loaded", mParamsMap);
    }

    /**
     * Passing a null timer makes the timer field read "No Timer".
     */
    public static void tagBoardItemClicked(BoardItem boardItem, Integer boardId, String boardType){
        tagBoardItemClicked(boardItem, boardId, boardType, null);
    }

    /**
     * Both "type" and "key" carry the item's key here. A non-null timer is sent as its number, so
     * 4500 becomes "4500".
     */
    public static void tagBoardItemClicked(BoardItem boardItem, Integer boardId, String boardType, Long timerRemaining){
        HashMap<String, String> mParamsMap = new HashMap<String, String>();
        mParamsMap.put("Uid", EventManager.getUniqueIdentifierValue());
        mParamsMap.put("BoardItem ID", String.valueOf(boardItem.getId()));
        mParamsMap.put("type", boardItem.getKey());
        mParamsMap.put("Source", HomePageRedirectionUtil.SOURCE);
        mParamsMap.put("key", boardItem.getKey());
        mParamsMap.put("value", boardItem.getValue());
        mParamsMap.put("Campaign Timer Remaining Time", timerRemaining != null ? String.valueOf(timerRemaining) : "No Timer");
        mParamsMap.put("Block Name", boardItem.getName());
        mParamsMap.put("Board ID", String.valueOf(boardId));
        mParamsMap.put("Board Type", boardType);

        ClevertapManager.tagClevertapEvent("Board Item Clicked", mParamsMap);
        EventManager.tagEvent("Board Item Clicked", mParamsMap);

        // Sends the category event as well, using the board type as its "type".
        tagCategoryClickEvent(boardItem, boardType);
    }

    /**
     * Product taps reuse the board item event name with "Product" as type and key and the design
     * id as value; unlike the board item path, no timer field and no category event are sent.
     */
    public static void tagDesignItemClicked(Design design, Integer boardId, String boardType){
        HashMap<String, String> mParamsMap = new HashMap<String, String>();
        mParamsMap.put("Uid", EventManager.getUniqueIdentifierValue());
        mParamsMap.put("BoardItem ID", String.valueOf(design.getId()));
        mParamsMap.put("type", "Product");
        mParamsMap.put("Source", HomePageRedirectionUtil.SOURCE);
        mParamsMap.put("key", "Product");
        mParamsMap.put("value", String.valueOf(design.getId()));
        mParamsMap.put("Block Name", design.getTitle());
        mParamsMap.put("Board ID", String.valueOf(boardId));
        mParamsMap.put("Board Type", boardType);

        ClevertapManager.tagClevertapEvent("Board Item Clicked", mParamsMap);
        EventManager.tagEvent("Board Item Clicked", mParamsMap);
    }

    /**
     * Unlike the board item event, "type" here is the board type rather than the item key, and the
     * map goes only to NewEventManager.
     */
    public static void tagCategoryClickEvent(BoardItem boardItem, String boardType) {

        HashMap<String , String> mParamsMap = new HashMap<String, String>();

        mParamsMap.put("type", boardType);
        mParamsMap.put("Block Name", boardItem.getName());
        mParamsMap.put("Email Id", NewEventManager.getEmailId());
        mParamsMap.put("Source", HomePageRedirectionUtil.SOURCE);
        mParamsMap.put("key", boardItem.getKey());
        mParamsMap.put("value", boardItem.getValue());

        NewEventManager.tagNewEvent("Category Clicked", mParamsMap);
    }

    /**
     * Sent only through EventManager, with the home page source as "type".
     */
    public static void tagBoardViewCartClick(){
        HashMap<String, String> mParamsMap = new HashMap<String, String>();
        mParamsMap.put("Email Id", NewEventManager.getEmailId());
        mParamsMap.put("type", HomePageRedirectionUtil.SOURCE);
        EventManager.tagEvent("View Cart Clicked", mParamsMap);
    }
}
