/*
 * A Gson deserializer that turns any JSON value into a string: objects and arrays become their
 * JSON text, JSON null becomes an empty string, and primitives become their string form, so 5
 * becomes "5".
 */
package com.calsavik.batterydoctor.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class StringJsonDeserializer : JsonDeserializer<Any> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any {
        return if (json.isJsonObject || json.isJsonArray) {
            // 取出的是对象或数组时，返回json字符串
            json.toString()
        } else {
            if (json.isJsonNull) "" else json.asString;
        }
    }
}
