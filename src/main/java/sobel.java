/**
 * Declares an empty class that defines no fields and no methods.
 */
public class sobel
{
}
