/*
 * Orders NameAndNum entries by ascending num, putting the nearest match first when sorted.
 */
import java.util.Comparator;

public class NameAndNumComparator implements Comparator{

	/**
	 * Casting throws ClassCastException for any other type.
	 */
	public int compare(Object a, Object b){
		return compare((NameAndNum)a,(NameAndNum)b);
	}

public int compare(NameAndNum a, NameAndNum b) {
	return Double.compare(a.num, b.num); 
}
}
