/*
 * Maps event id to approval event; as a LinkedHashMap it keeps the order in which the events were
 * added.
 */
package com.dorviza.webcenter.mail.event;

import java.util.LinkedHashMap;

/**
 * The approval notifications collected while an approval is processed, by event id, for the
 * caller to send.
 */
public class ApprovalEventProperties extends LinkedHashMap<String, ApprovalEvent>
{
	private static final long serialVersionUID = 1L;
}
