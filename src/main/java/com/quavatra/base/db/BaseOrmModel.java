/*
 * ORMLite fills _id itself on insert because the field is marked generatedId, and subclasses
 * inherit it as their key.
 */
package com.quavatra.base.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of the ORMLite models: the generated row id. Serializable, so models travel in intents
 * and in stored preferences.
 */
public class BaseOrmModel implements Serializable {

    @DatabaseField(generatedId = true)
    public int _id;
}
