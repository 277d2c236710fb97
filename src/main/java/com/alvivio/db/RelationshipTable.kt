/*
 * Names the onboarding relationship table: row id and relation name.
 */
package com.alvivio.db

object RelationshipTable {
    const val TABLE_NAME = "onboarding_relationship"
    const val ID = "id"
    const val RELATION_NAME = "relation_name"
}
