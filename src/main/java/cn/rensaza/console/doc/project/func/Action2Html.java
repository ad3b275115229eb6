/*
 * Declares an empty class with no fields or methods.
 */
package cn.rensaza.console.doc.project.func;

public class Action2Html
{
}
