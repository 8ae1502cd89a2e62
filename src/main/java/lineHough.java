/**
 * Declares an empty class: it has no members and no behaviour.
 */
public class lineHough
{
}
