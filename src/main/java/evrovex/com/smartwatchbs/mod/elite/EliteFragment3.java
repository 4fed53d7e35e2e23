/*
 * Declares an empty class with no fields or methods.
 */
package evrovex.com.smartwatchbs.mod.elite;

public class EliteFragment3{

}
