/*
 * Carries one title string, set once by the constructor and read through getTitle.
 */
package com.obvovo.datasource.api.request;

public class ChangeTitleApiRequest {

    private String title;

    public ChangeTitleApiRequest(String title){
        this.title = title;
    }

    public String getTitle() {
        return title;
    }


}
