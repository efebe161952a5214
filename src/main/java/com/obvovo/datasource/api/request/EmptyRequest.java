/*
 * Declares no fields, so an instance carries no data at all.
 */
package com.obvovo.datasource.api.request;

public class EmptyRequest {
}
