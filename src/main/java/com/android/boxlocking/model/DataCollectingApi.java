/*
 * Empty response type for the data-collection POST; Gson ignores every field the server returns.
 */
package com.android.boxlocking.model;

public class DataCollectingApi {
}
