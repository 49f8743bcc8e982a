/*
 * Turns raw string request parameters for a history query into an immutable, serializable filter.
 * The constructor validates and normalizes the inputs once. Strings failing
 * StringUtils.checkForValue become null, dates gain start- or end-of-day times, and page values
 * are parsed with defaults. Bad input throws WebCenterRemoteException. The getters then expose the
 * optional parts as Optional, so callers never see those nulls.
 */
package com.dorviza.webcenter.history.filter;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

public class HistoryFilter implements Serializable
{
   
    /**
     * Fixes the serialized form's version identifier, since the class implements Serializable.
     */
    private static final long serialVersionUID = 1796045818694108018L;
   
    /**
     * Stored as passed, not copied, and returned by reference from getEventTypes.
     */
    private final List<Integer> eventTypes;
    private final String[] eventIDs;
    private final Timestamp fromEventDate;
    private final Timestamp toEventDate;
    private final String operatorLastName;
    private final SortOrderOption sort;
    private final int pageSize;
    private final int pageNumber;
    private final String targetID;

    public HistoryFilter(String fromDateStrVal, String toDateStrVal, String operatorLastName, String sortCode,
            String pageNumber, String pageSize, String targetID, List<Integer> eventTypes, String[] eventIDs)
    {

        // Event types are the one mandatory input; checking them first means no other parameter is
        // processed when they are absent.
        if( !CollectionUtils.checkForValue(eventTypes) )
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "EventTypes have to be specified in the request");

        this.eventIDs = eventIDs;
        this.eventTypes = eventTypes;
        
        // The from date gets 00:00:00 and the to date 23:59:59, so a from and to naming the same
        // day cover that whole day.
        if( StringUtils.checkForValue(fromDateStrVal) )
            this.fromEventDate = TimestampUtility.composeTimestampFromString(fromDateStrVal, 0, 0, 0);
        else
            this.fromEventDate = null;
        if( StringUtils.checkForValue(toDateStrVal) )
            this.toEventDate = TimestampUtility.composeTimestampFromString(toDateStrVal, 23, 59, 59);
        else
            this.toEventDate = null;

        if( StringUtils.checkForValue(operatorLastName) )
            this.operatorLastName = operatorLastName;
        else
            this.operatorLastName = null;
        if( StringUtils.checkForValue(targetID) )
            this.targetID = targetID;
        else
            this.targetID = null;
        // Without a page number the filter uses 0, and without a page size it uses -1; the getters
        // return these values as plain ints, not Optional.
        if( StringUtils.checkForValue(pageNumber) )
            try
            {
                // Each final field is assigned in exactly one branch, and the catch branches
                // throw, which keeps definite assignment valid.
                this.pageNumber = Integer.parseInt(pageNumber);
            }
            catch( NumberFormatException e )
            {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        "PageNumber must be a number");
            }
        else
            this.pageNumber = 0;
        if( StringUtils.checkForValue(pageSize) )
            try
            {
                this.pageSize = Integer.parseInt(pageSize);
            }
            catch( NumberFormatException e )
            {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                        "Pagesize must be a number");
            }
        else
            this.pageSize = -1;

        // sortCode reaches SortOrderOption.of without the value check applied to the other
        // strings.
        this.sort = SortOrderOption.of(sortCode);

    }

    /**
     * Unlike eventTypes, eventIDs is optional: a null array comes back as Optional.empty.
     */
    public Optional<String[]> getEventIDs()
    {
        return Optional.ofNullable(this.eventIDs);
    }
    
    public List<Integer> getEventTypes()
    {
        return this.eventTypes;
    }

    public Optional<Timestamp> getEventDateFrom()
    {
        return Optional.ofNullable(this.fromEventDate);
    }

    public Optional<Timestamp> getEventDateTo()
    {
        return Optional.ofNullable(this.toEventDate);
    }

    public Optional<String> getOperatorLastName()
    {
        return Optional.ofNullable(this.operatorLastName);
    }

    public Optional<String> getTargetID()
    {
        return Optional.ofNullable(this.targetID);
    }

    public SortOrderOption getSort()
    {
        return this.sort;
    }

    public int getPageSize()
    {
        return this.pageSize;
    }

    public int getPageNumber()
    {
        return this.pageNumber;
    }

}
