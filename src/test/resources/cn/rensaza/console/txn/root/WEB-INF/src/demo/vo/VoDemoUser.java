/*
 * An empty class, so its toString is Object's: class name and hash code.
 */
package demo.vo;

public class VoDemoUser {
}
