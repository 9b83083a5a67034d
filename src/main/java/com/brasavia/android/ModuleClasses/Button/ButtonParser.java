/*
 * Empty class with no fields, constructors or methods of its own.
 */
package com.brasavia.android.ModuleClasses.Button;

public class ButtonParser {
}
