/*
 * Gson target for a news payload whose article list sits under the JSON key "value"; getValue
 * returns null if that key is absent.
 */
package com.fenvivio.dronebuddy.managers.apis.responses;

import com.fenvivio.dronebuddy.models.News;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsResponse implements Serializable {

    ArrayList<News> value;


    public ArrayList<News> getValue() {
        return value;
    }
}
