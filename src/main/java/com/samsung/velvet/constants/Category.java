package com.samsung.velvet.constants;

/**
 * Log level of an analyzer event; its toString() is stored as the event's category.
 */
public enum Category {
    DEBUG, ERROR, WARNING
}
