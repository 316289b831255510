/*
 * Declares an empty public class in this package with no members.
 */
package ray.toolkit.pocketx.widgets;

public class Empty
{
}
