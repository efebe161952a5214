/*
 * Declares no members, so instances carry no data.
 */
package com.obvovo.datasource.api.response;

public class ChatApiModel {

}
