/*
 * Contract for export configurators: add content for a parameter into a container, and set up a
 * book for that parameter.
 */
package com.ralrolin.cecilia.core.cecilia.export;

public interface XPortConfig<T>
{
	public void addInto(ExpContainer expContainer, T param);
	public void configBook (ExpBook exportBook, T param);
}
