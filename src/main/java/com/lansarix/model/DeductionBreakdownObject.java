/*
 * Declares an empty model class with no fields, constructor or methods.
 */
package com.lansarix.model;

public class DeductionBreakdownObject {
    
}
