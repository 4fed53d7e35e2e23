/*
 * Declares an empty public class in the languages package, with no fields or methods.
 */
package evrovex.com.smartwatchbs.languages;

public class LangProvider {
}
