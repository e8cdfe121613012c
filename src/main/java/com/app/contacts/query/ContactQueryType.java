package com.app.contacts.query;

/** Why a contact query is made. */
public enum ContactQueryType {
    /**
     * The only reason there is: adding a contact.
     */
    ADD_QUERY
}
