/*
 * Holds one map query row: exhibitor id, name, stand text and four integer coordinates, taken from
 * cursor columns 0 to 6.
 */
package it.beltalor.eicma.mappa;

public class Element_Mappa {
	public int id;
	public String name;
	public String stand;
	public int x;
	public int y;
	public int w;
	public int h;
	
	public Element_Mappa(int id, String name, String stand, int x, int y, int w, int h){
		this.id = id;
		this.name = name;
		this.stand = stand;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
