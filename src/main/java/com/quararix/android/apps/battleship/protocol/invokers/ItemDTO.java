/*
 * Converts board items to and from a JSON list of flat records, each holding a type string plus
 * start and end points. fromString rebuilds concrete items by type name; toString copies each
 * item's type, start and end and writes the list.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import android.graphics.Point;

import com.quararix.android.apps.battleship.ui.view.battlefield.HitItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.MineItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.MissItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ItemDTO {
   private String type;
   private Point start;
   private Point end;

   public static List<Item> fromString(String jsonMessage) {
      
      // The TypeToken keeps the List<ItemDTO> element type, which erasure would otherwise lose, so
      // Gson builds ItemDTO entries rather than generic maps.
      Type listType = new TypeToken<List<ItemDTO>>() {
      }.getType();
      
      Gson gson = new Gson();
      List<ItemDTO> dataItems = gson.fromJson(jsonMessage, listType);
      
      return getItems(dataItems);
   }

   public static String toString(List<Item> items) {
      List<ItemDTO> dataItems = new ArrayList<ItemDTO>();
      for (Item item : items) {
         dataItems.add(new ItemDTO(item));
      }
      Type listType = new TypeToken<List<ItemDTO>>() {
      }.getType();
      Gson gson = new Gson();
      return gson.toJson(dataItems, listType);
   }

   private static List<Item> getItems(List<ItemDTO> dataItems) {
      List<Item> result = new ArrayList<Item>();
      
      for (ItemDTO dataItem : dataItems) {
         // Ship types are matched by prefix and case-sensitively, while the other types ignore
         // case; a type that matches none adds nothing. For example
         // {"type":"TYPE_MISS","start":{"x":2,"y":3}} yields one MissItem at (2,3), and only ships
         // use end.
         if (dataItem.type.startsWith("TYPE_SHIP_SIZE_")) {
            result.add(new ShipItem(dataItem.start, dataItem.end));
         }

         if (dataItem.type.equalsIgnoreCase("TYPE_MINE")) {
            result.add(new MineItem(dataItem.start));
         }

         if (dataItem.type.equalsIgnoreCase("TYPE_HIT")) {
            result.add(new HitItem(dataItem.start));
         }

         if (dataItem.type.equalsIgnoreCase("TYPE_MISS")) {
            result.add(new MissItem(dataItem.start));
         }

      }
      return result;
   }

   /**
    * Lets Gson create instances through a no-argument constructor when decoding.
    */
   public ItemDTO(){
      
   }
   
   public ItemDTO(Item item) {
      type = item.getType();
      start = item.getStart();
      end = item.getEnd();
   }
   
}
