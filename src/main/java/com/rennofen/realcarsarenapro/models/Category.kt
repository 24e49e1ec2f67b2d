/*
 * Turns a JSON array of category objects into Category models, each holding its own Content list
 * parsed by Content.getContentList. Missing or null keys leave the field defaults in place.
 */
package com.rennofen.realcarsarenapro.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Category {
    var id = 0
    var name: String? = null
    var icon: String? = null
    var contentArrayList: ArrayList<Content>? = null

    companion object {
        var tag = "Category"
        @JvmStatic
        fun getCategoryList(jsonArray: JSONArray?): ArrayList<Category> {
            val categoryArrayList = ArrayList<Category>()
            try {
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            categoryArrayList.add(getCategoryFromJson(jsonObject))
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
            return categoryArrayList
        }

        private fun getCategoryFromJson(jObj: JSONObject): Category {
            val category = Category()
            try {
                // Keys are read in order ID, Name, Icon, Content, each only when present and
                // non-null; a type mismatch such as a non-numeric ID throws, so the later keys of
                // that object stay unset.
                if (jObj.has("ID") && !jObj.isNull("ID")) category.id = jObj.getInt("ID")
                if (jObj.has("Name") && !jObj.isNull("Name")) category.name = jObj.getString("Name")
                if (jObj.has("Icon") && !jObj.isNull("Icon")) category.icon = jObj.getString("Icon")
                if (jObj.has("Content") && !jObj.isNull("Content")) category.contentArrayList = Content.getContentList(
                    jObj.getJSONArray("Content")
                )
            } catch (ignored: JSONException) {
            }
            return category
        }
    }
}
