/*
 * Fixes the type parameter of PageResponse to WaveApiModel and adds no members of its own.
 */
package com.obvovo.datasource.api.response;

public class WavesApiResponse extends PageResponse<WaveApiModel> {

}
