/**
 * Pairs a training image name with its distance, as Fisherface.classify fills it.
 */
public class NameAndNum{
	String name="";
	double num=0.0;
}
