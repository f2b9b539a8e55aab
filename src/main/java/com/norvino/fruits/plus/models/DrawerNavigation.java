/*
 * Serializable Lombok data holder grouping a navigation drawer's header, its list of menu items
 * and a background image.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class DrawerNavigation implements Serializable {

    DrawerHeader header;
    List<MenuItem> menu;
    ImageSimple background;
}
