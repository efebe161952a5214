/*
 * Resolves Gson type adapters for a fixed set of model classes drawn from several API packages.
 * Gson calls create once per requested type. The method tests that type's raw class against each
 * listed class in turn. On the first match it returns, cast to TypeAdapter<T>, whatever that
 * class's static method produces for the given Gson. A type that matches none of the classes
 * yields null, and no state is kept between calls.
 */
package com.mapbox.api.directionsrefresh.v1.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.mapbox.api.directions.v5.g;
import com.mapbox.api.directions.v5.models.BannerComponents;
import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.api.directions.v5.models.BannerText;
import com.mapbox.api.directions.v5.models.DirectionsError;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.DirectionsWaypoint;
import com.mapbox.api.directions.v5.models.IntersectionLanes;
import com.mapbox.api.directions.v5.models.LegAnnotation;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.MaxSpeed;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.api.directions.v5.models.StepIntersection;
import com.mapbox.api.directions.v5.models.StepManeuver;
import com.mapbox.api.directions.v5.models.VoiceInstructions;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.api.matching.v5.models.MapMatchingError;
import com.mapbox.api.matching.v5.models.MapMatchingMatching;
import com.mapbox.api.matching.v5.models.MapMatchingResponse;
import com.mapbox.api.matching.v5.models.MapMatchingTracepoint;
import com.mapbox.api.matrix.v1.models.MatrixResponse;
import com.mapbox.api.optimization.v1.models.OptimizationResponse;
import com.mapbox.api.optimization.v1.models.OptimizationWaypoint;
import com.mapbox.api.routetiles.v1.versions.models.c;

/**
 * The class is final and keeps no fields, so all of its behaviour lives in the single overridden
 * create method below.
 */
public final class AutoValueGson_DirectionsRefreshAdapterFactory extends DirectionsRefreshAdapterFactory {

  @SuppressWarnings("unchecked")
  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // Only the erased raw class is compared, so generic arguments in the TypeToken play no part in
    // the choice: a type such as List<DirectionsRoute> is tested by its raw List class, not by
    // DirectionsRoute.
    Class<? super T> rawType = type.getRawType();
    // isAssignableFrom is true when rawType is the listed class or any subtype of it. A subclass
    // of BannerComponents therefore also lands here and receives the adapter built for the listed
    // class, which is why the unchecked cast to TypeAdapter<T> is needed.
    if (BannerComponents.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) BannerComponents.m(gson);
    }
    if (BannerInstructions.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) BannerInstructions.i(gson);
    }
    if (BannerText.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) BannerText.k(gson);
    }
    if (CarmenContext.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) CarmenContext.h(gson);
    }
    if (CarmenFeature.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) CarmenFeature.q(gson);
    }
    if (DirectionsError.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) DirectionsError.e(gson);
    }
    // DirectionsRefreshResponse is the only listed class from this factory's own package; the
    // other classes come from the directions, geocoding, matching, matrix, optimization and route
    // tiles packages.
    if (DirectionsRefreshResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) DirectionsRefreshResponse.g(gson);
    }
    if (DirectionsResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) DirectionsResponse.i(gson);
    }
    if (DirectionsRoute.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) DirectionsRoute.l(gson);
    }
    if (DirectionsWaypoint.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) DirectionsWaypoint.f(gson);
    }
    if (GeocodingResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) GeocodingResponse.g(gson);
    }
    if (IntersectionLanes.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) IntersectionLanes.e(gson);
    }
    if (LegAnnotation.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) LegAnnotation.i(gson);
    }
    if (LegStep.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) LegStep.s(gson);
    }
    if (MapMatchingError.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) MapMatchingError.e(gson);
    }
    if (MapMatchingMatching.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) MapMatchingMatching.i(gson);
    }
    if (MapMatchingResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) MapMatchingResponse.g(gson);
    }
    if (MapMatchingTracepoint.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) MapMatchingTracepoint.g(gson);
    }
    if (MatrixResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) MatrixResponse.h(gson);
    }
    if (MaxSpeed.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) MaxSpeed.f(gson);
    }
    if (OptimizationResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) OptimizationResponse.e(gson);
    }
    if (OptimizationWaypoint.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) OptimizationWaypoint.f(gson);
    }
    if (RouteLeg.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) RouteLeg.j(gson);
    }
    if (RouteOptions.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) RouteOptions.w(gson);
    }
    // c is tested with the same subtype check as the named model classes. Order matters only when
    // a type could match more than one listed class, and in that case the earlier branch wins.
    if (c.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) c.b(gson);
    }
    if (StepIntersection.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) StepIntersection.k(gson);
    }
    if (StepManeuver.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) StepManeuver.l(gson);
    }
    if (VoiceInstructions.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) VoiceInstructions.g(gson);
    }
    // g is the last class tried, so a type matching both g and an earlier class gets the earlier
    // class's adapter.
    if (g.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) g.b(gson);
    }
    // Returning null rather than throwing tells Gson this factory does not handle the type, so
    // Gson keeps searching its remaining factories and built-in adapters.
    return null;
  }
}
