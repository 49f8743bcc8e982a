/*
 * Writes history records split to fit a database column limit, builds the SQL used to read them
 * back, and formats change text for display. On write, chunkHistoryRecord stamps the event date,
 * cuts the new value into pieces, prefixes each later piece with "(cont n) " and inserts one row
 * per piece. On read, setupResultFields, setupGenericWhereFields and setupGenericOrder configure
 * one SqlSelectFormatter with operator and delegator joins, filter criteria and sort order.
 * loadHistoryView then pages the result set and appends continuation rows to the record before
 * them. The remaining methods produce readable change descriptions.
 */
package com.dorviza.webcenter.notification;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.HistoryRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class HistoryUtil {
    /**
     * Date pattern with K as the 0-11 hour, so a 15:07 time prints as "3:07 PM".
     */
    public static final String DATEFORMAT = "MMM dd, yyyy 'at' K:mm a";

    /**
     * Size of each chunk. chunkHistoryRecord counts it in characters and chunkHistoryRecordUtf8
     * counts it in UTF-8 bytes. These fields are not final, so they can be reassigned.
     */
    protected static int DBLIMIT_SQLSERVER=256;
    protected static int DBLIMIT_ORACLE=500;
    
    /**
     * Overwrites the record's event date with the current time, and each chunk insert inherits
     * that stamp.
     */
    public static void chunkHistoryRecord(AppContext ctx,BaseObjectDB targetDB,HistoryRecord history) throws UnsupportedEncodingException, SQLException, Exception {
    	//
    	// The value is split into chunks that fit the database column limit
    	//
    	String newValue= history.getNewValue();
    	// adjust time for proper history order
    	history.setEventDate(new Timestamp(System.currentTimeMillis()));

    	// A null or empty value writes no row at all.
    	if (newValue!=null && newValue.length()>0) {
    		// database type 1 is Oracle
    		if (ctx.getSqlUpdateFormatter().getDBType() == 1) {
    			// Equal byte and char counts mean every char encodes to one byte, as in ASCII
    			// text, so counting characters matches the byte limit; any multi-byte text takes
    			// the byte-measured path.
    			if( newValue.getBytes("UTF-8").length == newValue.length()) {
    				chunkHistoryRecord(ctx,targetDB,newValue, history,DBLIMIT_ORACLE);
    			}
    			else {
    				chunkHistoryRecordUtf8(ctx,targetDB,newValue, history,DBLIMIT_ORACLE);
    			}
    		}
    		else {
    			// Every database type other than 1 uses the smaller limit, counted in characters.
    			chunkHistoryRecord(ctx,targetDB,newValue, history,DBLIMIT_SQLSERVER);
    		}
    	}
    }
    
    /**
     * Worked example with limit 256 and a 600-char value: the first row gets chars 0-255. The
     * remaining 344 chars become "(cont 1) " plus those chars, 353 in all, and the second row
     * takes 256 of them. The last 97 become a 106-char "(cont 2) " row. The result is three rows.
     */
    private static void chunkHistoryRecord(AppContext ctx,BaseObjectDB targetDB,String newValue,HistoryRecord history, int dbLimit) throws SQLException, Exception {
    	int counter=1;
    	String historySubString;
		while(newValue.length() > 0) {
		    if(newValue.length() > dbLimit) {
		        historySubString = newValue.substring(0, dbLimit);
		        String subString = newValue.substring(dbLimit);
		        // A remainder that fails StringUtils.checkForValue ends the loop, so no row is
		        // written that would carry only the prefix.
		        if (com.dorviza.util.StringUtils.checkForValue(subString)) {
			        newValue = "(cont "+counter+") " + subString;
		        } else {
		        	newValue="";
		        }
		        counter++;
		    } else {
		        historySubString = newValue;
		        newValue = "";
		    }
		    // The same HistoryRecord is reused for every chunk, and writeHistoryRecord replaces
		    // its new value before each insert.
		    writeHistoryRecord(ctx,targetDB,historySubString,history);
		}
    }
    
    /**
     * Unlike the character version, this trims the value first and measures each chunk in UTF-8
     * bytes.
     */
    private static void chunkHistoryRecordUtf8(AppContext ctx,BaseObjectDB targetDB,String newValue,HistoryRecord history, int dbLimit) throws SQLException, Exception {
    	int counter=1;
    	byte[] historySubStringArr;
    	newValue = newValue.trim();

		while(newValue.length() > 0) {
			String historySubString = newValue;
		    historySubStringArr = newValue.getBytes("UTF-8");
		    if(historySubStringArr.length > dbLimit) {
		    	// Starts one char past min(limit, length) because the inner loop decrements before
		    	// testing. For example, with limit 500 and 300 two-byte chars (600 bytes), lenCt
		    	// starts at 301 and stops at 250, whose prefix is exactly 500 bytes.
		    	int lenCt = (dbLimit > newValue.length() ? newValue.length()+1 : dbLimit+1);

		    	while (historySubStringArr.length > dbLimit) { 
	    			lenCt--;
	    			historySubStringArr = newValue.substring(0,lenCt).getBytes("UTF-8");
		    	}
		        historySubString = newValue.substring(0, lenCt);
		        // In this path the "(cont n) " prefix is always added to the remainder, and the
		        // next pass measures the prefixed string.
		        newValue = "(cont "+counter+") " + newValue.substring(lenCt);
		        counter++;
		    } else {
		        newValue = "";
		    }
		    writeHistoryRecord(ctx,targetDB,historySubString,history);
		}
    }
      
    /**
     * Sets the chunk as the record's new value and generates a new ID for each row. The row is
     * inserted only when that ID passes IdGenerator.isIDFormat.
     */
    private static void writeHistoryRecord(AppContext ctx,BaseObjectDB targetDB,String newValue, HistoryRecord history) throws SQLException, Exception {
    	history.setNewValue(newValue);
		String id = history.generateID(ctx);
		if ( IdGenerator.isIDFormat(id) ) {
			targetDB.insert(ctx,id,history);
		}   	
    }

    /**
     * Produces text such as: Due Date was set to follow attribute "Approval" with offset +1 days 2
     * hours.
     */
    public static String getAttributeDueDateString(String attributeName, long offset) {
        StringBuilder sb = new StringBuilder("Due Date was set to follow attribute ")
                .append(getAttributeDateString(attributeName, offset, true));
        return sb.toString();
    }

    /**
     * The offset is in milliseconds, and its sign is printed separately from the magnitude.
     */
    public static String getAttributeDateString(String attributeName, long offset, boolean quotedAttributeName) {
        StringBuilder sb = new StringBuilder();
        if (quotedAttributeName) {
            sb.append("\"");
        }
        sb.append(attributeName);
        if (quotedAttributeName) {
            sb.append("\"");
        }
        sb.append(" with offset ");
        if (offset < 0) {
            sb.append("-");
        } else {
            sb.append("+");
        }
        long actualOffset = Math.abs(offset);
        // Integer division drops minutes and seconds. For example, -93600000 ms gives 1 day
        // (86400000) plus 7200000 ms, which is 2 hours, printed as "-1 days 2 hours".
        int days = (int) (actualOffset / (24 * 60 * 60 * 1000));
        int hours = (int) ((actualOffset - days * 60L * 60 * 24 * 1000) / (60 * 60 * 1000));
        sb.append(days).append(" days ").append(hours).append(" hours");
        return sb.toString();
    }

    /**
     * Each supplier is called exactly once, before any formatting. A value failing checkForValue
     * prints as <empty>, and multiple switches "was" to "were", giving text such as: Name was
     * changed from: "a" to <empty>.
     */
    public static String getGenericFieldChangeString(String label, Supplier<String> oldValue, Supplier<String> newValue, boolean multiple) {
        String oldString = oldValue.get();
        String newString = newValue.get();
        StringBuilder sb = new StringBuilder(label).append(" ").append(multiple ? "were" : "was") .append(" changed from: ");
        if (StringUtils.checkForValue(oldString)) {
            sb.append("\"").append(oldString).append("\"");
        } else {
            sb.append("<empty>");
        }
        sb.append(" to ");
        if (StringUtils.checkForValue(newString)) {
            sb.append("\"").append(newString).append("\"");
        } else {
            sb.append("<empty>");
        }
        return sb.toString();
    }

    public static String getGenericFieldChangeString(String label, Supplier<String> oldValue, Supplier<String> newValue) {
        return getGenericFieldChangeString(label, oldValue, newValue, false);
    }

    /**
     * Returns an empty string unless the attribute ID or the offset changed and the new ID passes
     * isIDFormat. In that case it loads the new attribute through AttributeDB to get its name,
     * optionally prefixing an HTML break so the text can follow other history text.
     */
    public static String getAttributeDueDateString(
        String oldAttributeID,
        String newAttributeID,
        long oldOffset,
        long newOffset,
        boolean addNewLine) {
        StringBuilder sb = new StringBuilder();
        if ((!Objects.equals(oldAttributeID, newAttributeID) || oldOffset != newOffset) && IdGenerator.isIDFormat(newAttributeID)) {
            if (addNewLine) {
                sb.append("<br/>");
            }
            Attribute attribute = AttributeDB.getAttribute(newAttributeID);
            sb.append(getAttributeDueDateString(attribute.getName(), newOffset));
        }
        return sb.toString();
    }

    /**
     * Column names shared by the history tables that these query helpers read.
     */
    public static class GENERAL_COLUMNS {
        public static final String EVENT_ID = "Event_id";
        public static final String OPERATOR_ID = "Operator_id";
        public static final String DELEGATOR_ID = "Delegator_id";
        public static final String EVENT_DATE = "Event_Date";
        public static final String OLD_VALUE = "Old_Value";
        public static final String NEW_VALUE = "New_Value";

    }

    /**
     * Aliases for the two joins of the Users table. They also prefix result-column names, as in
     * U_LastName or DEL_ID.
     */
    public static class GENERAL_ALIAS {
        public static final String DELEGATOR = "DEL_";
        public static final String OPERATOR = "U_";
    }

    /**
     * Selects every column of the history table plus eight user columns each for operator and
     * delegator. For example, "U_.ID" is returned as "U_ID"; loadHistoryView and
     * UserDB.loadSimpleUserInfo read the columns by these prefixed names.
     */
    public static SqlSelectFormatter setupResultFields(SqlSelectFormatter formatter, String tableName) {
        String operatorAlias = GENERAL_ALIAS.OPERATOR;
        String delegatorAlias = GENERAL_ALIAS.DELEGATOR;

        formatter.setView(tableName);

        formatter.addResultField(tableName + ".*");
        formatter.addResultField(operatorAlias + "." + "ID", operatorAlias + "ID");
        formatter.addResultField(operatorAlias + "." + "Deleted", operatorAlias + "Deleted");
        formatter.addResultField(operatorAlias + "." + "UserName", operatorAlias + "UserName");
        formatter.addResultField(operatorAlias + "." + "LastName", operatorAlias + "LastName");
        formatter.addResultField(operatorAlias + "." + "FirstName", operatorAlias + "FirstName");
        formatter.addResultField(operatorAlias + "." + "Email", operatorAlias + "Email");
        formatter.addResultField(operatorAlias + "." + "Active_Until", operatorAlias + "Active_Until");
        formatter.addResultField(operatorAlias + "." + "Registered_User", operatorAlias + "Registered_User");

        formatter.addResultField(delegatorAlias + "." + "ID", delegatorAlias + "ID");
        formatter.addResultField(delegatorAlias + "." + "Deleted", delegatorAlias + "Deleted");
        formatter.addResultField(delegatorAlias + "." + "UserName", delegatorAlias + "UserName");
        formatter.addResultField(delegatorAlias + "." + "LastName", delegatorAlias + "LastName");
        formatter.addResultField(delegatorAlias + "." + "FirstName", delegatorAlias + "FirstName");
        formatter.addResultField(delegatorAlias + "." + "Email", delegatorAlias + "Email");
        formatter.addResultField(delegatorAlias + "." + "Active_Until", delegatorAlias + "Active_Until");
        formatter.addResultField(delegatorAlias + "." + "Registered_User", delegatorAlias + "Registered_User");

        // Both joins target Users under different aliases, so one row carries both the operator's
        // and the delegator's details, matched through the table's Operator_id and Delegator_id
        // columns.
        formatter.addJoin("Users", operatorAlias, tableName + "." + GENERAL_COLUMNS.OPERATOR_ID, operatorAlias + "." + "ID", (short) 0);
        formatter.addJoin("Users", delegatorAlias, tableName + "." + GENERAL_COLUMNS.DELEGATOR_ID, delegatorAlias + "." + "ID", (short) 1);

        return formatter;
    }

    /**
     * Explicit event IDs take precedence and filter the event column directly. Without them,
     * wc_Events is joined so the filter can match on event type instead.
     */
    public static SqlSelectFormatter setupGenericWhereFields(SqlSelectFormatter formatter, HistoryFilter filter, String eventIDColumn, String eventDateColumn, String operatorLastNameColumn, String delegatorLastNameColumn) {
        Optional<String[]> eventIDs = filter.getEventIDs();
        if (eventIDs.isPresent()) {
            formatter.addIdSetWhereField(Arrays.asList(eventIDs.get()), eventIDColumn);
        } else {
            formatter.addJoin("wc_Events", "wc_Events", eventIDColumn, "wc_Events.ID", (short) 0);
            formatter.addIntSetWhereField(filter.getEventTypes(), "wc_Events.Event_Type", 1, (short) 0);
        }
        // Date bounds are added only when the filter supplies them, each with its own comparison
        // code.
        filter.getEventDateFrom().ifPresent(startDate -> formatter.addTimestampWhereField(startDate, eventDateColumn, (short) 4));
        filter.getEventDateTo().ifPresent(endDate -> formatter.addTimestampWhereField(endDate, eventDateColumn, (short) 5));

        // The one operator last-name value is matched against both the operator and the delegator
        // last-name columns.
        filter.getOperatorLastName().ifPresent(operatorLastName -> {
            formatter.addStringWhereField(operatorLastName, operatorLastNameColumn, (short) 1, (short) -1, 2, (short) 1);
            formatter.addStringWhereField(operatorLastName, delegatorLastNameColumn, (short) 1, (short) -1, 1, (short) 2);
        });
        return formatter;
    }

    /**
     * Qualifies the column names with the view. For example, view "H" yields "H.Event_id",
     * "H.<dateColumn>", "U_.LastName" and "DEL_.LastName".
     */
    public static SqlSelectFormatter setupGenericWhereFields(SqlSelectFormatter formatter, HistoryFilter filter, String eventView, String dateColumnName) {
        return setupGenericWhereFields(formatter, filter, eventView + "." + GENERAL_COLUMNS.EVENT_ID, eventView + "." + dateColumnName, GENERAL_ALIAS.OPERATOR + ".LastName", GENERAL_ALIAS.DELEGATOR + ".LastName");
    }

    public static SqlSelectFormatter setupGenericWhereFields(SqlSelectFormatter formatter, HistoryFilter filter, String eventView) {
        return setupGenericWhereFields(formatter, filter, eventView, GENERAL_COLUMNS.EVENT_DATE);
    }

    /**
     * EVENT and OPERATOR sort by their column first and then by date as the following key.
     * DATE_DESC uses that date key alone, while DATE_ASC uses the plain date key instead. Any
     * other sort value throws WebCenterRemoteException.
     */
    public static SqlSelectFormatter setupGenericOrder(SqlSelectFormatter formatter, HistoryFilter filter, String eventIDColumn, String operatorLastNameColumn, String eventDateColumn) {
        boolean addDateDescOrder = true;
        switch (filter.getSort()) {
            case EVENT:
                formatter.addOrderByField(eventIDColumn);
                break;
            case OPERATOR:
                formatter.addOrderByField(operatorLastNameColumn);
                break;
            case DATE_ASC:
                formatter.addOrderByField(eventDateColumn);
                addDateDescOrder = false;
                break;
            case DATE_DESC:
                break;
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown sort code");
        }
        if (addDateDescOrder) {
            formatter.addOrderByField(eventDateColumn, (short) -1, (short) 1);
        }
        return formatter;
    }

    /**
     * Orders by the unqualified Event_id column and by the U_LastName result alias produced by
     * setupResultFields.
     */
    public static SqlSelectFormatter setupGenericOrder(SqlSelectFormatter formatter, HistoryFilter filter, String eventView, String dateColumnName) {
        return setupGenericOrder(formatter, filter, GENERAL_COLUMNS.EVENT_ID, GENERAL_ALIAS.OPERATOR + "LastName", dateColumnName);
    }

    public static SqlSelectFormatter setupGenericOrder(SqlSelectFormatter formatter, HistoryFilter filter, String eventView) {
        return setupGenericOrder(formatter, filter, eventView, GENERAL_COLUMNS.EVENT_DATE);
    }

    /**
     * Rows must arrive with each continuation right after the row it extends, as the chunk writers
     * insert them. Only non-continuation rows count toward paging. A pageSize of 0 disables the
     * size limit, and pageNumber 0 starts loading at the first row.
     */
    public static <T extends HistoryRecordView> void loadHistoryView(
        ResultSet rs,
        List<T> historyList,
        int pageNumber,
        int pageSize,
        Supplier<T> historyRecordViewConstructor,
        Function<ResultSet, HistoryRecord> historyRecordConstructor) throws SQLException {
        UserDB userDB = new UserDB();
        int currentRecord = 0;
        boolean loadStarted = currentRecord == pageSize * pageNumber;
        while (rs.next()) {
            T historyView = historyRecordViewConstructor.get();
            HistoryRecord history = historyRecordConstructor.apply(rs);
            // A row is a continuation when its new value starts with "(cont"; the (.|\s) part lets
            // the match span line breaks.
            boolean isContinuation = history.getNewValue().matches("\\(cont(.|\\s)*");
            if (!isContinuation && !loadStarted) {
                // Loading starts at the record after the first pageNumber*pageSize. With pageSize 10
                // and page 2, records 1 to 20 are skipped and loading starts at record 21.
                // Continuation rows seen before this point are ignored with their records.
                loadStarted = currentRecord++ == pageNumber * pageSize;
            }
            if (loadStarted) {
                if (isContinuation) {
                    historyView = historyList.get(historyList.size() - 1);
                    String extraValue = history.getNewValue();
                    // Strips the "(cont n) " prefix. For "(cont 2) tail", the ")" is at index 7,
                    // so the text from index 9, "tail", is appended. A row with nothing after the
                    // prefix adds nothing.
                    int lastIndex = extraValue.indexOf(")");
                    if (lastIndex + 2 < extraValue.length()) {
                        extraValue = extraValue.substring(lastIndex + 2);
                        historyView.getHistory().setNewValue(historyView.getHistory().getNewValue() + extraValue);
                        historyView.getHistory().successfulUpdate();
                    }
                } else {
                    // The loop stops only when the next main row appears. By then the
                    // continuations of the last kept record have already been merged.
                    if (pageSize > 0 && historyList.size() == pageSize) {
                        break; //maximum of page_size objects reached ---> we don't need to see more.
                    }

                    // Operator and delegator come from the aliased columns of the same row, as set
                    // up by setupResultFields.
                    User operator = userDB.loadSimpleUserInfo(rs, GENERAL_ALIAS.OPERATOR);
                    operator.setDeleted(JdbcUtility.getBoolean(rs, GENERAL_ALIAS.OPERATOR + "Deleted"));
                    operator.successfulUpdate();
                    User delegator = null;
                    // The delegator is read only when the record's operator has a well-formed
                    // delegator ID; otherwise the view gets a null delegator.
                    if (IdGenerator.isIDFormat(history.getOperator().getDelegatorId())) {
                        delegator = userDB.loadSimpleUserInfo(rs, GENERAL_ALIAS.DELEGATOR);
                        delegator.setDeleted(JdbcUtility.getBoolean(rs, GENERAL_ALIAS.DELEGATOR + "Deleted"));
                        delegator.successfulUpdate();
                    }
                    historyView.setHistory(history);
                    historyView.setOperator(operator);
                    historyView.setDelegator(delegator);
                    historyView.getHistory().successfulUpdate();
                    historyList.add(historyView);
                }
            }
        }
    }
}
