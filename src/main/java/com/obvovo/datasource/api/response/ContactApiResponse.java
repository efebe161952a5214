/*
 * Fixes the type parameter of PageResponse to ContactApiModel and adds no members of its own.
 */
package com.obvovo.datasource.api.response;

public class ContactApiResponse extends PageResponse<ContactApiModel> {
}
