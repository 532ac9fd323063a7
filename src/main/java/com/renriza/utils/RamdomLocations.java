/*
 * Picks a random point within a radius in metres of a centre, drawing three candidates and keeping
 * the one nearest the centre.
 */
package com.renriza.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RamdomLocations {
  public static LatLng getRandomLocationGoogle(LatLng point, int radius) {

    List<LatLng> randomPoints = new ArrayList<>();
    List<Float> distances = new ArrayList<>();
    Location myLocation = new Location("");
    myLocation.setLatitude(point.latitude);
    myLocation.setLongitude(point.longitude);

    //This is to generate 3 random points
    for(int i = 0; i<3; i++) {
      double x0 = point.latitude;
      double y0 = point.longitude;

      Random random = new Random();

      // Convert radius from meters to degrees
      double radiusInDegrees = radius / 111000f;

      double u = random.nextDouble();
      double v = random.nextDouble();
      // The square root of a uniform value spreads points evenly over the disc's area rather than
      // crowding the centre.
      double w = radiusInDegrees * Math.sqrt(u);
      double t = 2 * Math.PI * v;
      double x = w * Math.cos(t);
      double y = w * Math.sin(t);

      // Adjust the x-coordinate for the shrinking of the east-west distances
      double new_x = x / Math.cos(Math.toRadians(x0));

      double foundLatitude = y + x0;
      double foundLongitude = new_x + y0;
      LatLng randomLatLng = new LatLng(foundLatitude, foundLongitude);
      randomPoints.add(randomLatLng);
      Location l1 = new Location("");
      l1.setLatitude(randomLatLng.latitude);
      l1.setLongitude(randomLatLng.longitude);
      distances.add(l1.distanceTo(myLocation));
    }
    //Get nearest point to the centre
    int indexOfNearestPointToCentre = distances.indexOf(Collections.min(distances));
    return randomPoints.get(indexOfNearestPointToCentre);
  }
}
