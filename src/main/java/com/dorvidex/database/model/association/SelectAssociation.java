package com.dorvidex.database.model.association;

/**
 * Reads the rows of the association table whose field equals the parent row's value of that field.
 */
public class SelectAssociation extends Association {
}
