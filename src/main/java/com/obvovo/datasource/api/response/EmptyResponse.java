/*
 * Declares no fields, so an instance carries no data.
 */
package com.obvovo.datasource.api.response;

public class EmptyResponse {
}
