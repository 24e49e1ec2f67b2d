/*
 * Turns a JSON array of content objects into Content models holding title, thumbnails, body text
 * and description. getContentList walks the array and hands each object to getContentFromJson,
 * which copies every present, non-null key into a fresh model.
 */
package com.rennofen.realcarsarenapro.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Content {
    var title: String? = null
    var thumbnail: String? = null
    var thumbnailLarge: String? = null
    var content: String? = null
    var description: String? = null

    companion object {
        var tag = "Content"
        /**
         * Null or empty input yields an empty list; the first element that is not a JSON object
         * stops the loop, and the items parsed before it are returned.
         */
        fun getContentList(jsonArray: JSONArray?): ArrayList<Content> {
            val contentArrayList = ArrayList<Content>()
            try {
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            contentArrayList.add(getContentFromJson(jsonObject))
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
            return contentArrayList
        }

        private fun getContentFromJson(jObj: JSONObject): Content {
            val content = Content()
            try {
                // getString turns numbers and booleans into text, so any non-null value is taken
                // as a string; a key that is missing or JSON null leaves its field null.
                if (jObj.has("Title") && !jObj.isNull("Title")) content.title =
                    jObj.getString("Title")
                if (jObj.has("Thumbnail") && !jObj.isNull("Thumbnail")) content.thumbnail =
                    jObj.getString("Thumbnail")
                if (jObj.has("Thumbnail_Large") && !jObj.isNull("Thumbnail_Large")) content.thumbnail =
                    jObj.getString("Thumbnail_Large")
                if (jObj.has("Thumbnail_Large") && !jObj.isNull("Thumbnail_Large")) content.thumbnailLarge =
                    jObj.getString("Thumbnail_Large")
                if (jObj.has("Content") && !jObj.isNull("Content")) content.content =
                    jObj.getString("Content")
                if (jObj.has("Description") && !jObj.isNull("Description")) content.description =
                    jObj.getString("Description")
            } catch (ignored: JSONException) {
            }
            return content
        }
    }
}
