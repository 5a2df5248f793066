/*
 * Wraps a flat map of placeholder names to string values.
 */
package ru.valvoro.models

class Placeholder (
    val map: Map<String, String>
){
}
