/**
 * Declares a class with no members, so nothing here runs.
 */
public class nonMaxSuppression
{
}
