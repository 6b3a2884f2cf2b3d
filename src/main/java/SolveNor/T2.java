/*
 * Holds two public, mutable values; t2 builds a pair with its type arguments inferred from the
 * arguments.
 */
package SolveNor;

/**
 * Ein Paar aus zwei Werten.
 */
public class T2<A, B>
{
	public A e1;
	public B e2;

	public T2(A e1, B e2)
	{
		this.e1 = e1;
		this.e2 = e2;
	}

	public static <A, B> T2<A, B> t2(A e1, B e2)
	{
		return new T2<A, B>(e1, e2);
	}
}
