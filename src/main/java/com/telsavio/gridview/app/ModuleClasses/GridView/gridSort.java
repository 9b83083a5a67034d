/*
 * Declares two public no-argument methods named for grid and list layouts.
 */
package com.telsavio.gridview.app.ModuleClasses.GridView;

public class gridSort
{
    public void convertToGridMode()
    {

    }

    public void convertToListLayout()
    {

    }
}
