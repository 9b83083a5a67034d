/*
 * Plain holder for the current edition and issue strings, each read and set through its own getter
 * and setter; both fields start as null.
 */
package com.brasavia.android.ModuleClasses.Object;

public class CurrentNewspaper{
  ///for current newspaper
  String currentEdition;
  String currentIssue;

  public String getCurrentEdition() {
    return currentEdition;
  }

  public void setCurrentEdition(String currentEdition) {
    this.currentEdition = currentEdition;
  }

  public String getCurrentIssue() {
    return currentIssue;
  }

  public void setCurrentIssue(String currentIssue) {
    this.currentIssue = currentIssue;
  }
}
