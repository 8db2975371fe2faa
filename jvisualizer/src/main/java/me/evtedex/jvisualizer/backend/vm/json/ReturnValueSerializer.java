/*
 * Serializes a single value for the return-value fields of DebugState. A reference is written as
 * {"reference": id} through ReferenceValueSerializer, and any other value through Jackson's normal
 * serialization.
 */
package me.evtedex.jvisualizer.backend.vm.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import me.evtedex.jvisualizer.backend.vm.values.ReferenceValue;
import me.evtedex.jvisualizer.backend.vm.values.Value;

public class ReturnValueSerializer extends JsonSerializer<Value> {

    @Override
    public void serialize(Value value,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException {
        if (value instanceof ReferenceValue referenceValue) {
            ReferenceValueSerializer referenceValueSerializer = new ReferenceValueSerializer();
            referenceValueSerializer.serialize(referenceValue, jsonGenerator, serializerProvider);
        } else {
            jsonGenerator.writeObject(value);
        }
    }

}
